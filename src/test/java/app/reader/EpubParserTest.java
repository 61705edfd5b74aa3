package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * EpubParser reads a book that the engine's own HttpServer serves on 127.0.0.1 from a folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EpubParserTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards, so books from different tests
     * never mix.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by load or by the test itself, and stopped in stopServer.
     */
    private HttpServer server;

    /** Serves "{root}/{uri}" from the folder, as an app's folder loader does. */
    static class FolderLoader implements ContentLoader {
        public InputStream openStream(String root, String uri) {
            try {
                // For a missing file FileInputStream throws FileNotFoundException, which is an
                // IOException, so the loader answers null.
                return new FileInputStream(new File(root, uri));
            } catch (IOException e) {
                return null;
            }
        }

        public long getLength(String root, String uri) {
            // File.length gives 0 for a missing file.
            return new File(root, uri).length();
        }

        /**
         * isFile is false for folders as well as for missing paths.
         */
        public boolean exists(String root, String uri) {
            return new File(root, uri).isFile();
        }
    }

    private void write(File root, String path, String text) throws IOException {
        File f = new File(root, path);
        // Parent folders such as "book/OEBPS" are created first so the writer can create the file.
        f.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
            w.write(text);
        }
    }

    private File makeBook(String meta) throws IOException {
        // newFolder fails if the folder already exists, so each test can build only one book.
        File root = tmp.newFolder("books");
        // The container names OEBPS/content.opf as the package document.
        write(root, "book/META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The meta argument goes at the end of metadata; the spine lists c1 then c2 and points its
        // toc at the NCX item.
        write(root, "book/OEBPS/content.opf", "<?xml version=\"1.0\"?>\n"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Two Rivers</dc:title>"
                + "<dc:creator>A. Writer</dc:creator><dc:identifier id=\"id\">urn:test:1</dc:identifier><dc:language>en</dc:language>" + meta + "</metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // Each navPoint names a chapter file, so its label becomes that chapter's contents title.
        write(root, "book/OEBPS/toc.ncx", "<?xml version=\"1.0\"?>\n"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>Two Rivers</text></docTitle><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>The Spring</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>The Sea</text></navLabel><content src=\"ch2.xhtml\"/></navPoint>"
                + "</navMap></ncx>");
        write(root, "book/OEBPS/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>1</title></head><body><p>One</p></body></html>");
        write(root, "book/OEBPS/ch2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>2</title></head><body><p>Two</p></body></html>");
        return root;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        EpubUtil.reset();
    }

    private EpubParser load(File root, int port) throws Exception {
        // Serves the files under root through FolderLoader; startServer must run before the parser
        // loads.
        server = new HttpServer(port, null, root.getPath(), new FolderLoader(), null);
        server.startServer();

        // The parser needs its host, file name and server root before load, which fetches the book
        // from the port.
        EpubParser book = new EpubParser(RuntimeEnvironment.getApplication(), false);
        book.setHost("127.0.0.1");
        // The test expects the base URL to be the server address plus this name without ".epub",
        // which is the "book" folder written by makeBook.
        book.fileName = "book.epub";
        book.serverRoot = root.getPath();
        book.load(port);
        return book;
    }

    @Test
    public void readsSpineAndTocThroughLoopbackServer() throws Exception {
        int port = EpubUtil.getPort();
        EpubParser book = load(makeBook(""), port);

        assertEquals("http://127.0.0.1:" + port + "/book", book.baseUrl);
        assertEquals("Two Rivers", book.title);
        assertEquals(2, book.spineItems.size());
        assertEquals("c1", ((SpineItem) book.spineItems.get(0)).idref);
        assertEquals("c2", ((SpineItem) book.spineItems.get(1)).idref);
        assertEquals(2, book.navigation.getCount());
        assertEquals("The Spring", book.navigation.getQueuedPage(0).title);
        assertEquals("The Sea", book.navigation.getQueuedPage(1).title);
        // getSpineFile(1) is expected to give the contents title of the second spine item.
        assertEquals("The Sea", book.getSpineFile(1));
    }

    /** In a fixed-layout book each contents entry points at its own page. */
    @Test
    public void fixedLayoutTocEntriesPointAtTheirPages() throws Exception {
        // The rendition:layout meta set to pre-paginated makes this book fixed-layout.
        EpubParser book = load(makeBook("<meta property=\"rendition:layout\">pre-paginated</meta>"), EpubUtil.getPort());

        assertTrue(book.fixedLayout);
        // In fixed layout each contents entry's pageIndex is its spine position, here 0 and 1.
        assertEquals(0, book.navigation.getQueuedPage(0).pageIndex);
        assertEquals(1, book.navigation.getQueuedPage(1).pageIndex);
    }

    /**
     * A media player's range runs past the end: the answer covers the file's last byte. A reload's
     * If-None-Match with the ETag gets a 304, and the stream opened for it is closed.
     */
    @Test
    public void servesRangesAndRevalidations() throws Exception {
        File root = makeBook("");
        // Holds one flag per opened stream, set when that stream is closed; the last flag belongs
        // to the latest request.
        final List<boolean[]> closed = new ArrayList<>();
        int port = EpubUtil.getPort();
        // Only openStream is replaced; getLength and exists still come from FolderLoader.
        server = new HttpServer(port, null, root.getPath(), new FolderLoader() {
            public InputStream openStream(String root, String uri) {
                final boolean[] done = {false};
                closed.add(done);
                try {
                    return new FileInputStream(new File(root, uri)) {
                        public void close() throws IOException {
                            done[0] = true;
                            super.close();
                        }
                    };
                } catch (IOException e) {
                    return null;
                }
            }
        }, null);
        server.startServer();
        String url = "http://127.0.0.1:" + port + "/book/OEBPS/ch1.xhtml";
        long len = new File(root, "book/OEBPS/ch1.xhtml").length();

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The range asks for bytes 10 to 999999, far past the end of the file.
        c.setRequestProperty("Range", "bytes=10-999999");
        assertEquals(206, c.getResponseCode());
        // The reply is cut at the last byte: a 130-byte file gives "bytes 10-129/130" and 120
        // bytes sent.
        assertEquals("bytes 10-" + (len - 1) + "/" + len, c.getHeaderField("Content-Range"));
        assertEquals(len - 10, c.getContentLengthLong());
        c.disconnect();

        c = (HttpURLConnection) new URL(url).openConnection();
        // Reading a header sends this first request and returns the server's ETag for the file.
        String etag = c.getHeaderField("ETag");
        // The body is closed without being read.
        c.getInputStream().close();
        c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("If-None-Match", etag);
        // The ETag is the same and the file is unchanged, so the server answers 304 with no body.
        assertEquals(304, c.getResponseCode());
        // The stream the server opened for the revalidation must be closed even though it sent no
        // body.
        assertTrue(closed.get(closed.size() - 1)[0]);
    }
}
