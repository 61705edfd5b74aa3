/*
 * Builds EPUB archives from generated text for the tests. write() first assembles the manifest,
 * spine and NCX entries in one loop, so chapter i has the same id ch<i> and path text/ch<i>.xhtml
 * in all three. It then streams the zip in order: mimetype, container.xml pointing at
 * OEBPS/content.opf, the OPF, the NCX, the chapter files and the cover. simple() is a shortcut for
 * a two-chapter EPUB 2 book, and put() adds one UTF-8 text entry.
 */
package de.brivivex.epubtool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes small EPUB files for the tests: an OPF (version 2.0 or 3.0), chapters and an optional cover. */
public final class TestBooks
{
	/** A 1x1 red PNG. */
	static final byte[] PNG = Base64.getDecoder().decode(
		"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	/** Metadata lines go into the OPF's metadata element as they are; chapters is the number of chapters (the TOC entry of chapter 2 points at its #sec2). */
	public static File write(File file, String version, String metadata, int chapters, boolean cover) throws IOException
	{
		// The file needs a parent directory in its path, since getParentFile() is null for a bare
		// name.
		file.getParentFile().mkdirs();
		StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
		StringBuilder spine = new StringBuilder();
		StringBuilder nav = new StringBuilder();
		for (int i = 1; i <= chapters; i++)
		{
			manifest.append("<item id=\"ch" + i + "\" href=\"text/ch" + i + ".xhtml\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"ch" + i + "\"/>");
			// For three chapters the targets are ch1.xhtml, ch2.xhtml#sec2 and ch3.xhtml; #sec2
			// matches the paragraph id written into chapter 2.
			nav.append("<navPoint id=\"n" + i + "\" playOrder=\"" + i + "\"><navLabel><text>Chapter " + i
				+ "</text></navLabel><content src=\"text/ch" + i + (i == 2 ? ".xhtml#sec2" : ".xhtml") + "\"/></navPoint>");
		}
		if (cover)
		{
			manifest.append("<item id=\"cover-image\" href=\"images/cover.png\" media-type=\"image/png\"/>");
			// The cover meta follows the caller's metadata and names the manifest id cover-image.
			metadata += "<meta name=\"cover\" content=\"cover-image\"/>";
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			// The mimetype entry comes first and uncompressed, as the format requires.
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry entry = new ZipEntry("mimetype");
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			// A STORED entry needs its size and CRC before putNextEntry, or ZipOutputStream throws
			// a ZipException.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(mimetype.length);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(mimetype);
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			// The identifier is built from the file name, and version and metadata go in
			// unescaped, so they must already be well-formed XML.
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\""
				+ version + "\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">"
				+ "<dc:identifier id=\"uid\">urn:uuid:" + file.getName() + "</dc:identifier>" + metadata + "</metadata><manifest>" + manifest
				+ "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>" + nav + "</navMap></ncx>");
			for (int i = 1; i <= chapters; i++)
			{
				put(zip, "OEBPS/text/ch" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter "
					+ i + "</title></head><body><h1>Chapter " + i + "</h1><p id=\"sec" + i + "\">Text of chapter " + i + ".</p></body></html>");
			}
			if (cover)
			{
				// The cover is written with the default compressed method, unlike the mimetype.
				zip.putNextEntry(new ZipEntry("OEBPS/images/cover.png"));
				zip.write(PNG);
			}
		}
		return file;
	}

	/** An EPUB 2 book with a title and one author. */
	public static File simple(File file, String title, String author) throws IOException
	{
		return write(file, "2.0", "<dc:title>" + title + "</dc:title><dc:creator opf:role=\"aut\">" + author + "</dc:creator>", 2, false);
	}

	/**
	 * No closeEntry is needed: the next putNextEntry, or closing the stream, ends the open entry.
	 */
	private static void put(ZipOutputStream zip, String name, String text) throws IOException
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
