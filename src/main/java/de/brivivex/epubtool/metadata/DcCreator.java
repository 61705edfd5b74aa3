/*
 * Holds one contributor entry (role, display name, file-as sort name) and renders it as a dc
 * element with opf:role and opf:file-as attributes; DcMetaGroup calls toXml with the tag name its
 * entries share.
 */
package de.brivivex.epubtool.metadata;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;

public class DcCreator implements Serializable {
    public String role;
    public String name;
    public String fileAs;

    public DcCreator() {
    }

    public DcCreator(String role, String name, String fileAs) {
        this.role = role;
        this.name = name;
        this.fileAs = fileAs;
    }

    /**
     * A null or empty role is written as aut, and an empty fileAs leaves out its attribute; e.g.
     * tag creator, role null, name "A & B" gives four spaces then <dc:creator opf:role="aut">A
     * &amp; B</dc:creator>.
     */
    public String toXml(String tag) {
        StringBuffer sb = new StringBuffer();
        sb.append("    <dc:").append(tag);
        String prefix = "opf";
        String roleValue = (role != null && !role.isEmpty()) ? role : "aut";
        sb.append(" ").append(prefix).append(":").append("role").append("=\"")
                .append(roleValue).append("\"");
        if (fileAs != null && !fileAs.isEmpty()) {
            sb.append(" ").append(prefix).append(":").append("file-as")
                    .append("=\"").append(StringEscapeUtils.escapeXml(fileAs)).append("\">");
        } else {
            sb.append(">");
        }
        if (name != null && !name.isEmpty()) {
            sb.append(StringEscapeUtils.escapeXml(name));
        }
        sb.append("</dc:").append(tag).append(">\n");
        return sb.toString();
    }
}
