/*
 * Holds a dc:identifier with optional id and opf:scheme attributes and renders it as one indented
 * XML line.
 */
package de.brivivex.epubtool.metadata;

import java.io.Serializable;

public class DcIdentifier implements Serializable {
    String id;
    String scheme;
    String value;

    public DcIdentifier(String id, String scheme, String value) {
        this.id = id;
        this.scheme = scheme;
        this.value = value;
    }

    /**
     * Escapes the five XML special characters so a value can go into text or a double-quoted
     * attribute; null stays null, e.g. "a&b" becomes "a&amp;b".
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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
     * id and scheme are written only when non-empty; e.g. id uid, scheme ISBN, value 123 gives
     * <dc:identifier id="uid" opf:scheme="ISBN">123</dc:identifier> followed by a newline.
     */
    public String toXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("    <dc:").append("identifier");
        if (id != null && id.length() > 0) {
            sb.append(" ").append("id")
                    .append("=\"").append(escapeXml(id)).append("\"");
        }
        if (scheme != null && scheme.length() > 0) {
            sb.append(" opf:").append("scheme").append("=\"")
                    .append(escapeXml(scheme)).append("\"");
        }
        sb.append(">").append(escapeXml(value));
        sb.append("</dc:").append("identifier").append(">\n");
        return sb.toString();
    }
}
