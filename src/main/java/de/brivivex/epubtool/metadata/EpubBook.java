/*
 * Opens an EPUB archive, finds its package document through META-INF/container.xml, and parses the
 * package's metadata, manifest, spine and guide into fields that the navigation, resource and
 * cover methods read. Spine items are the same ManifestItem objects the manifest holds, with each
 * itemref's attributes stored on them. buildOpfXml turns the parsed state back into OPF text, and
 * saveOpf writes that into the archive in place of the original entry. Failures are logged and in
 * several places recorded in errorMessage instead of thrown, so a book that failed to load is left
 * empty.
 */
package de.brivivex.epubtool.metadata;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import de.brivivex.epubtool.util.PathUtils;
import de.brivivex.epubtool.util.ZipUtils;

public class EpubBook {
    /**
     * Entry name of the package document from container.xml's full-path; stays null when none is
     * declared, and then nothing else is parsed.
     */
    private String opfPath;
    private String tocId;
    /**
     * Manifest items in spine reading order, shared with the manifest rather than copied.
     */
    private ArrayList<ManifestItem> spineItems;
    private Manifest manifest;
    private ObjectBuffer spine;
    private BookMetadata metadata;
    /**
     * Sum over spine items of each entry's compressed size in kilobytes, rounded up.
     */
    private int sizeKb;
    /**
     * Null when the constructor could not open the archive; getCoverStream replaces it with a
     * newly opened ZipFile.
     */
    private ZipFile zipFile;
    /**
     * Message of the last exception recorded; later successful calls do not clear it.
     */
    private String errorMessage;
    private List<GuideEntry> guides;
    private String spineId;
    private String pageProgression;
    private String zipPath;
    /**
     * Directory of opfPath; hrefs read from the OPF are relative to it and are resolved against it
     * before an archive lookup.
     */
    private String basePath;
    /**
     * Package root attributes, written back onto the root element by buildOpfXml.
     */
    public String prefix;
    public String version;

    /**
     * The archive is opened and parsed here; if opening it throws an IOException, the book stays
     * empty, metadata stays null and getErrorMessage returns the exception's message.
     */
    public EpubBook(String filePath) {
        zipPath = filePath;
        spineItems = new ArrayList<>();
        manifest = new Manifest();
        spine = new ObjectBuffer();
        guides = new ArrayList<>();
        try {
            this.zipFile = new ZipFile(filePath);
            loadBook();
        } catch (IOException e) {
            Log.e("ePubTool", "Error opening file", e);
            errorMessage = e.getMessage();
        }
    }

    /**
     * Uri.getPath returns a decoded path, and one leading slash is cut, so "/Text/ch 1.xhtml"
     * becomes "Text/ch 1.xhtml".
     */
    private static String pathFromUri(Uri uri) {
        String path = uri.getPath();
        // If path starts with slash we have to cut it
        if (path.charAt(0) == '/') {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Creates a file Uri from the given path
     */
    public static Uri toFileUri(String path) {
        // Uri.encode leaves '/' as is and escapes other reserved characters, so directory
        // separators survive while a space becomes %20; the Uris handed out by getFirstUri,
        // getNextUri and getPreviousUri come from here.
        return new Uri.Builder().scheme("file").authority("").appendEncodedPath(Uri.encode(path,"/")).build();
    }

    private Document parseXml(String filePath) {
        // Parses one archive entry into a DOM. It returns null if parsing fails; configuration and
        // SAX failures, and a missing entry (a null stream), also set errorMessage.
        InputStream inputStream = openZipEntry(filePath);
        // Namespace awareness is required because the OPF and container.xml elements are looked up
        // with getElementsByTagNameNS.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        try {
            // Do not resolve external entities declared in the book's XML files
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            Log.w("Book.java", "Unable to disable external entities", e);
        }
        DocumentBuilder db = null;
        Document domDocument = null;
        try {
            db = dbf.newDocumentBuilder();
            domDocument = db.parse(inputStream);
            // normalize merges adjacent text nodes and removes empty ones before the tree is
            // walked.
            domDocument.getDocumentElement().normalize();
        } catch (ParserConfigurationException e) {
            Log.e("Book.java", "ParserConfigurationException", e);
            errorMessage = e.getMessage();
        } catch (SAXException | IllegalArgumentException e) {
            Log.e("Book.java", "SAXException", e);
            errorMessage = e.getMessage();
        } catch (IOException e) {
            Log.e("Book.java", "IOException", e);
        }
        return domDocument;
    }

    // Returns the first quoted value following the given attribute name
    private String findAttributeValue(String content, String attributeName) {
        int nameIndex = content.indexOf(attributeName);
        String result = null;
        if (nameIndex >= 0) {
            // The value is the first quoted string after the first occurrence of the name anywhere
            // in the text, so src="images/c.jpg" gives images/c.jpg.
            int openingQuote = content.indexOf("\"", nameIndex);
            int closingQuote = content.indexOf("\"", openingQuote + 1);
            result = content.substring(openingQuote + 1, closingQuote);
        }
        return result;
    }

    /**
     * Scans an XHTML cover page for the image it shows and returns that image's archive entry
     * name, or null; a null argument means the page of the first spine item.
     */
    private String findCoverPath(String htmlPath) {
        if (htmlPath == null) {
            ManifestItem coverItem = manifest.getById(spineItems.get(0).id);
            if (coverItem!=null) {
                htmlPath = coverItem.href;
            }
        }
        // htmlPath is relative to the OPF directory, so it is resolved against basePath to form
        // the entry name.
        htmlPath = PathUtils.resolve(basePath, htmlPath);
        String line;
        StringBuilder buffer = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openZipEntry(htmlPath)))) {
            // Lines are joined without separators so a tag split across lines is searched as one
            // string.
            while((line=reader.readLine())!=null) {
                buffer.append(line);
            }
            String content = buffer.toString();
            // An xlink:href, as an SVG image element carries, takes precedence over a src
            // attribute.
            int i = content.indexOf("xlink:href");
            if(i<0) {
                content=findAttributeValue(content,"src");
            } else {
                content=findAttributeValue(content,"xlink:href");
            }
            if (content!=null) {
                // getCanonicalPath makes the value absolute and collapses '.' and '..' segments,
                // and substring(1) drops the first character; e.g. with '/' as working directory,
                // "../Images/c.jpg" becomes "/Images/c.jpg", then "Images/c.jpg", which is
                // resolved against basePath.
                File file = new File(content);
                String newPath = file.getCanonicalPath();
                 return PathUtils.resolve(basePath, newPath.substring(1));
            }
        } catch (IOException e) {
            Log.e("Book.java", "error reding the cover", e);
        }
        return null;
    }

    /**
     * Clears parse state, then parses; basePath must be derived from opfPath before parseOpf
     * builds manifest items and before calculateSize resolves their entries.
     */
    private void loadBook() {
        opfPath = null;
        tocId = null;
        spineItems.clear();
        manifest.clear();
        spine.clear();
        sizeKb=0;
        findOpfPath();
        // Without an OPF path the manifest and spine stay empty, sizeKb stays 0 and metadata is
        // not created.
        if (opfPath != null) {
            basePath = PathUtils.getDirectory(opfPath);
            Log.d("ePUB", opfPath);
            parseOpf(opfPath);
            calculateSize();
        }
    }

    /**
     * Each spine entry found in the archive adds its compressed size in kilobytes, rounded up and
     * at least 1: 500 bytes adds 1, 1024 adds 1, 2500 adds 2 plus 1 for the 452-byte remainder. An
     * unknown size of -1 also adds 1.
     */
    private void calculateSize() {
        for(ManifestItem item:spineItems) {
            ZipEntry entry = zipFile.getEntry(PathUtils.resolve(basePath, item.href));
            if(entry!=null) {
                long size = entry.getCompressedSize();
                if(size<1024) {
                    sizeKb++;
                } else {
                    sizeKb+= (int) (size/1024);
                    sizeKb+=(size%1024>0)?1:0;
                }
            }
        }
    }

    public String getZipPath() {
        return zipPath;
    }

    // Saves the OPF to disk.
    public void saveOpf(boolean createBackup) {
        // build new OPF
        String content = null;
        // Only the OPF entry is replaced in the archive at zipPath, using the current parsed
        // fields. Failures are logged, not thrown. createBackup is passed on to
        // ZipUtils.rewriteZip.
        try {
            content = buildOpfXml();
            InputStream inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
            try {
                ZipUtils.rewriteZip(new File(zipPath), new String[]{opfPath}, new InputStream[]{inputStream}, createBackup);
            } catch (Exception e) {
                Log.e("Book.java", "Exception", e);
            }
        } catch (IOException e) {
            Log.e("Book.java", "IOException", e);
        }
    }

    /**
     * Return the next uri after the given one in the spineItems
     */
    public Uri getNextUri(Uri currentSpineItemHref) {
        // Hrefs are compared exactly; the loop ends before the last item, so the last page and any
        // href outside the spine give null. With spine a, b, c, the Uri of b yields c.
        String href = pathFromUri(currentSpineItemHref);
        for (int i = 0; i < spineItems.size() - 1; i++) {
            if (spineItems.get(i).href.equals(href)) {
               return toFileUri(spineItems.get(i + 1).href);
            }
        }
        return null;
    }

    public Uri getPreviousUri(Uri currentSpineItemHref) {
        // Starting at index 1 makes the first page give null; with spine a, b, c, the Uri of b
        // yields a.
        String href = pathFromUri(currentSpineItemHref);
        for (int i = 1; i < spineItems.size(); i++) {
            if (spineItems.get(i).href.equals(href)) {
                return toFileUri(spineItems.get(i - 1).href);
            }
        }
        return null;
    }

    public BookMetadata getMetadata() {
        return metadata;
    }

    /**
     * Reads the package root attributes, builds BookMetadata from the first metadata element,
     * fills the manifest, and only then walks the spine, since itemrefs are looked up in the
     * filled manifest.
     */
    private void parseOpf(String opfPath) {
        Document domDocument = parseXml(opfPath);
        if (domDocument != null) {
            NodeList metadataNodeList = domDocument.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "metadata");
            // getElementsByTagName matches the qualified name, so a root written as opf:package
            // needs the second lookup.
            NodeList pkg = domDocument.getElementsByTagName("package");
            if (pkg.getLength() == 0) {
                pkg = domDocument.getElementsByTagName("opf:package");
            }
            // DOM getAttribute gives an empty string for a missing attribute, so these values are
            // empty rather than null when absent.
            String uniqueIdentifier = ((Element) pkg.item(0)).getAttribute("unique-identifier");
            version = ((Element) pkg.item(0)).getAttribute("version");
            prefix = ((Element) pkg.item(0)).getAttribute("prefix");
            metadata = new BookMetadata(metadataNodeList.item(0), zipFile.getName(), uniqueIdentifier);
            NodeList manifestNodes = domDocument.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "manifest").item(0).getChildNodes();
            for (int i = 0; i < manifestNodes.getLength(); i++) {
                // Only element children count; whitespace text between items is skipped.
                if (manifestNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    ManifestItem item = new ManifestItem(manifestNodes.item(i), basePath);
                    manifest.add(item);
                }
            }
            NodeList spineNodes = domDocument.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "spine");
            tocId = ((Element) spineNodes.item(0)).getAttribute("toc");
            spineId = ((Element) spineNodes.item(0)).getAttribute("id");
            pageProgression = ((Element) spineNodes.item(0)).getAttribute("page-progression-direction");
            NodeList spineRefNodes = spineNodes.item(0).getChildNodes();
            for (int i = 0; i < spineRefNodes.getLength(); i++) {
                if (spineRefNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    String idRef = ((Element) spineRefNodes.item(i)).getAttribute("idref");
                    if (idRef != null) {
                        // An itemref whose idref is not in the manifest is dropped, so spineItems
                        // can be shorter than the spine.
                        ManifestItem foundItem = manifest.getById(idRef);
                        if (foundItem != null) {
                            // Spine attributes are stored on the shared manifest item so
                            // buildOpfXml can write them back; an item referenced twice appears
                            // twice in spineItems but keeps only the last itemref's attributes.
                            foundItem.spineId = ((Element) spineRefNodes.item(i)).getAttribute("id");
                            foundItem.linear = ((Element) spineRefNodes.item(i)).getAttribute("linear");
                            foundItem.spineProperties = ((Element) spineRefNodes.item(i)).getAttribute("properties");
                            spineItems.add(foundItem);
                        }
                    }
                }
            }
            NodeList guideNodes = domDocument.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "guide");
            // The guide is optional; without it guides stays empty.
            if (guideNodes.getLength() > 0) {
                NodeList guideRefNodes = guideNodes.item(0).getChildNodes();
                for (int i = 0; i < guideRefNodes.getLength(); i++) {
                    if (guideRefNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) guideRefNodes.item(i);
                        String type = element.getAttribute("type");
                        String title = element.getAttribute("title");
                        String href = element.getAttribute("href");
                        guides.add(new GuideEntry(type, title, href));
                    }
                }
            }
        }
    }

    /**
     * Searches the zip file and return the inputstream of the zip entry for the given name
     */
    public InputStream openZipEntry(String name) {
        // name must be a full entry name inside the archive; hrefs from the OPF need resolving
        // against basePath first. Null is returned when the entry is missing or cannot be opened,
        // and parseXml and openResource pass that null on.
        InputStream in = null;
        ZipEntry ze = zipFile.getEntry(name);
        if (ze == null) {
            Log.i("ePubTool", "*** fetchFromZip containerEntry == null for file " + name);
        }
        if (ze != null) {
            try {
                in = zipFile.getInputStream(ze);
            } catch (IOException e) {
                Log.e("ePubTool", "Error reading zip file " + name, e);
            }
        }
        if (in == null) {
            Log.e("ePubTool", "fetchFromZip(String fileName) - Unable to find file in zip: " + name);
        }
        return in;
    }

    public EpubResource openResource(Uri resourceUri) {
        // findByHref also retries with the base directory stripped or prepended; the matched item
        // supplies the media type, the stream comes from href resolved against basePath, and an
        // unknown href gives null.
        String href=pathFromUri(resourceUri);
        ManifestItem item = manifest.findByHref(href,basePath);
        EpubResource resource =null;
        if (item != null) {
            String epubFilePath = PathUtils.resolve(basePath, href);
            resource = new EpubResource(item.mediaType, openZipEntry(epubFilePath));
        } else {
            Log.e("ePubTool", "fetch(Uri resourceUri) - Unable to find resource in ebook ->"+href);
        }
        return resource;
    }

    private void findOpfPath() {
        // Only the first rootfile is used, and only when its media type is the OPF package type;
        // otherwise opfPath stays null.
        Document document = parseXml("META-INF/container.xml");
        if (document != null) {
            NodeList list = document.getElementsByTagNameNS("urn:oasis:names:tc:opendocument:xmlns:container", "rootfile");
            Element element = (Element) list.item(0);
            String type = element.getAttribute("media-type");
            if (type != null && type.equals("application/oebps-package+xml")) {
                this.opfPath = element.getAttribute("full-path");
            }
        }
    }

    public int getSizeKb() {
        return sizeKb;
    }

    public String getZipFileName() {
        // Null when the archive could not be opened in the constructor.
        return (zipFile!=null)?zipFile.getName():null;
    }

    /**
     * Looks for the cover and returns the inputstream of the file
     */
    public InputStream getCoverStream() {
        try {
            // Reopen the zip file before reading the cover
            zipFile=new ZipFile(zipPath);

            Boolean coverWasFound=false;
            ManifestItem coverItem=null;
            // Candidates are tried in order: the id named by the cover meta entry, then ids cover,
            // cover.jpg and cover-image, each counting only with an image media type.
            String coverId=metadata.getMeta().get("cover");
            if(coverId!=null && !TextUtils.isEmpty(coverId)) {
                 coverItem=manifest.getById(coverId);
                coverWasFound=(coverItem!=null && coverItem.mediaType.startsWith("image"));
            }
            if(!coverWasFound) {
                coverItem =manifest.getById("cover");
                coverWasFound=(coverItem!=null && coverItem.mediaType.startsWith("image"));
            }
            if(!coverWasFound) {
                coverItem =manifest.getById("cover.jpg");
                coverWasFound=(coverItem!=null && coverItem.mediaType.startsWith("image"));
            }
            if(!coverWasFound) {
                coverItem =manifest.getById("cover-image");
                coverWasFound = (coverItem != null && coverItem.mediaType.startsWith("image"));
                if (!coverWasFound) {
                    // After those, titleImage, else cover, is taken whatever its media type, so an
                    // XHTML page can end up here.
                    coverItem = manifest.getById("titleImage");
                    if (coverItem == null) {
                        // Last chance
                        coverItem = manifest.getById("cover");
                    }
                }
            }
            String coverHref = null;
            if (coverItem != null) {
                // An XHTML cover page is scanned by findCoverPath for the image it references.
                if (coverItem.mediaType.equals("application/xhtml+xml")) {
                    coverHref = findCoverPath(coverItem.href);
                } else {
                    // Then href points to the cover file itself
                    coverHref = PathUtils.resolve(basePath, coverItem.href);
                }
            }
            // When no candidate was found, or no image path came out of the page, the first spine
            // page is scanned instead.
            if (coverHref == null) {
                coverHref = findCoverPath(null);
            }
            if (coverHref != null) {
                return openZipEntry(coverHref);
            }
        } catch (IOException e) {
            // A failure to reopen the archive is recorded in errorMessage and null is returned.
            Log.e("", "IOException", e);
            errorMessage = e.getMessage();
        }
        return null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Escapes the five XML special characters, so the result can go into text or quoted
     * attributes. Null stays null. For example, `a<b & "c"` becomes `a&lt;b &amp; &quot;c&quot;`.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Rebuilds the package document from parsed state: root attributes, metadata XML from
     * BookMetadata, manifest items in the order parseOpf added them, spine itemrefs in reading
     * order, and the guide; every attribute value passes through escapeXml.
     */
    public String buildOpfXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<package version=\"" + escapeXml(version) + "\" xmlns=\"http://www.idpf.org/2007/opf\"");

        String uniqueIdentifier = metadata.getPath();
        if (uniqueIdentifier != null && uniqueIdentifier.length() > 0) {
            sb.append(" unique-identifier=\"" + escapeXml(uniqueIdentifier) + "\"");
        }
        if (prefix != null && prefix.length() > 0) {
            sb.append(" prefix=\"" + escapeXml(prefix) + "\"");
        }
        sb.append(">\n");

        // metadata
        sb.append(metadata.toMetadataXml());

        // manifest
        sb.append("  <manifest>\n");
        for (ManifestItem mi : manifest.getItems()) {
            sb.append(String.format("    <item id=\"%s\" href=\"%s\" media-type=\"%s\"", escapeXml(mi.id), escapeXml(mi.href), escapeXml(mi.mediaType)));
            // Optional attributes are written only when non-empty, and since parsing stores absent
            // attributes as empty strings, an attribute missing from the source stays missing
            // here.
            if (mi.fallback != null && mi.fallback.length() > 0) {
                sb.append(" fallback=\"" + escapeXml(mi.fallback) + "\"");
            }
            if (mi.properties != null && mi.properties.length() > 0) {
                sb.append(" properties=\"" + escapeXml(mi.properties) + "\"");
            }
            if (mi.mediaOverlay != null && mi.mediaOverlay.length() > 0) {
                sb.append(" media-overlay=\"" + escapeXml(mi.mediaOverlay) + "\"");
            }
            sb.append(" />\n");
        }
        sb.append("  </manifest>\n");

        // spine
        sb.append("  <spine");
        if (tocId != null && tocId.length() > 0) {
            sb.append(" toc=\"" + escapeXml(tocId) + "\"");
        }
        if (spineId != null && spineId.length() > 0) {
            sb.append(" id=\"" + escapeXml(spineId) + "\"");
        }
        if (pageProgression != null && pageProgression.length() > 0) {
            sb.append(" page-progression-direction=\"" + escapeXml(pageProgression) + "\"");
        }
        sb.append(">\n");
        for (int i = 0; i < spineItems.size(); i++) {
            // Each itemref's id, linear and properties are the values parseOpf stored on the
            // manifest item.
            sb.append(String.format("    <itemref idref=\"%s\"", escapeXml(spineItems.get(i).id)));
            String spineId = spineItems.get(i).spineId;
            String linear = spineItems.get(i).linear;
            String properties = spineItems.get(i).spineProperties;
            if (spineId != null & spineId.length() > 0) {
                sb.append(" id=\"").append(escapeXml(spineId)).append("\"");
            }
            if (linear != null & linear.length() > 0) {
                sb.append(" linear=\"" + escapeXml(linear) + "\"");
            }
            if (properties != null && properties.length() > 0) {
                sb.append(" properties=\"").append(escapeXml(properties)).append("\"");
            }
            sb.append("/>\n");
        }
        sb.append("  </spine>\n");

        // guides
        if (guides.size() > 0) {
            // An empty guide list writes no guide element at all.
            sb.append("  <guide>\n");
            for (GuideEntry g : guides) {
                sb.append(g.toXml());
            }
            sb.append("  </guide>\n");
        }
        sb.append("</package>\n");
        return sb.toString();
    }

    /**
     * Returns the first spine item as file Uri
     */
    public Uri getFirstUri() {
        // Null for an empty spine, as when no OPF was found.
        return (spineItems.size()>0)?toFileUri(spineItems.get(0).href):null;
    }
}
