/*
 * Immutable value of three strings. toXml builds a self-closing reference element and escapes each
 * attribute value for XML, so quotes and ampersands in a value cannot break the markup.
 */
package de.brivivex.epubtool.metadata;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * One reference of the OPF guide, written back by EpubBook.buildOpfXml.
 */
public class GuideEntry
{
	private String type;
	private String title;
	private String href;

	public GuideEntry(String type, String title, String href)
	{
		this.type = type;
		this.title = title;
		this.href = href;
	}

	/**
	 * The reference element, indented for the guide; the title is written only when it is set.
	 */
	public String toXml()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("    <reference type=\"").append(StringEscapeUtils.escapeXml(type)).append("\"");
		// An empty or null title leaves out the attribute, e.g. type "toc" and href "toc.xhtml"
		// give a reference element with only those two attributes.
		if(title != null && title.length() > 0)
		{
			sb.append(" title=\"").append(StringEscapeUtils.escapeXml(title)).append("\"");
		}
		sb.append(" href=\"").append(StringEscapeUtils.escapeXml(href)).append("\" />\n");
		return sb.toString();
	}
}
