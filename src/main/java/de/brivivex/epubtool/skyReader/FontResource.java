/*
 * Holds a reader font's display name and the href of its own font file, empty when it has none.
 */
package de.brivivex.epubtool.skyReader;

/**
 * A font the reader offers: its name and, for a font file of its own, the file's href (empty for
 * the system and book fonts).
 */
public class FontResource
{
	public String name;
	public String href;

	public FontResource(String name, String href)
	{
		this.name = name;
		this.href = href;
	}
}
