/*
 * Builds a minimal EPUB in a temporary folder and checks how EpubBook reads an OPF whose elements
 * carry the opf: prefix and how it writes that OPF back. The series text must come from the
 * prefixed meta entries. buildOpfXml() must keep the cover meta and the guide, written without the
 * prefix.
 */
package de.brivivex.epubtool.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** How EpubBook and BookMetadata read an OPF and write it back. */
@RunWith(RobolectricTestRunner.class)
public class OpfRulesTest
{
	/**
	 * The folder is removed after each test, and newFile fails if book.epub already exists, so
	 * epub() can run only once per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The archive holds only container.xml and the OPF, which sits at the archive root as
	 * content.opf.
	 */
	private File epub(String opf) throws Exception
	{
		File file = tmp.newFile("book.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
			zip.write(("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
				+ "<rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("content.opf"));
			zip.write(opf.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** An OPF whose elements carry the opf: prefix keeps its meta entries and guide when written back. */
	@Test
	public void prefixedOpfKeepsMetaAndGuide() throws Exception
	{
		EpubBook book = new EpubBook(epub("<?xml version=\"1.0\"?><opf:package xmlns:opf=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
			+ "<opf:metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">123</dc:identifier><dc:title>P</dc:title>"
			+ "<opf:meta name=\"cover\" content=\"img\"/><opf:meta name=\"calibre:series\" content=\"S\"/><opf:meta name=\"calibre:series_index\" content=\"1\"/></opf:metadata>"
			+ "<opf:manifest><opf:item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><opf:item id=\"img\" href=\"img.png\" media-type=\"image/png\"/></opf:manifest>"
			+ "<opf:spine><opf:itemref idref=\"c1\"/></opf:spine><opf:guide><opf:reference type=\"cover\" href=\"c1.xhtml\"/></opf:guide></opf:package>").getPath());
		// The series name S and index 1 are read from the calibre:series and calibre:series_index
		// meta entries.
		assertEquals("S &#8470; 1", MetadataFormatter.formatSeries(book.getMetadata().getMeta()));
		String opf = book.buildOpfXml();
		assertTrue(opf, opf.contains("<meta name=\"cover\" content=\"img\" />"));
		// The expected text fixes the writer's layout: a two-space indent for guide, four spaces
		// for its reference, and a space before each />.
		assertTrue(opf, opf.contains("  <guide>\n    <reference type=\"cover\" href=\"c1.xhtml\" />\n  </guide>\n"));
	}
}
