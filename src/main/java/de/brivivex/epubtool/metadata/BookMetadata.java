/*
 * Reads the Dublin Core and OPF metadata of an EPUB package document from a DOM element into
 * fields, lets callers edit them, and writes them back as an OPF metadata XML block. The
 * constructor fills each field through helpers that mostly try the Dublin Core namespace first and
 * fall back to plain tag names. Meta elements with a name attribute go into metaNames and those
 * with a property attribute into metaProperties. Rating and series are kept only as entries in
 * metaNames, so setRating, getRating, setSeries and clearSeries rely on readMeta having run.
 */
package de.brivivex.epubtool.metadata;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.brivivex.epubtool.util.TextJoiner;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Single-valued Dublin Core fields are plain strings that stay null when their element is absent,
 * and repeatable ones are kept as lists.
 */
public class BookMetadata implements Serializable {

    private String title = null;
    /**
     * Built from getContributors, so each creator carries a role, which defaults to aut, and a
     * file-as value that may be empty.
     */
    private DcMetaGroup creators;
    private String description = null;
    private String publisher = null;
    private String type;
    private String format;
    private String source;
    private String relation;
    private String coverage;
    private String rights;

    private DcMetaGroup contributors;

    private List<DcIdentifier> identifiers;
    private List<String> subjects;
    /**
     * Trimmed to its first 10 characters when parsed, but setDate stores any value as given.
     */
    private String date = null;
    private String language = null;

    /**
     * Holds contentHref; fname is used only as the title fallback.
     */
    private String path = null;
    /**
     * Keyed by the meta name attribute with the content attribute as value, while metaProperties
     * is keyed by the property attribute with the element text as value; a later duplicate key
     * overwrites an earlier one.
     */
    private Map<String, String> metaNames = null;
    private Map<String, String> metaProperties = null;
    private float rating;

    /**
     * root must be an Element, because it is cast. Any exception is logged and swallowed, so
     * fields assigned before the failure keep their values and later ones stay at their defaults.
     */
    public BookMetadata(Node root, String fname, String contentHref) {
        this.path = contentHref;

        subjects = new ArrayList<String>();

        Element el = (Element) root;

        try {
            // The unprefixed fallback matches elements whose qualified tag name is exactly title,
            // which covers documents that do not use the dc prefix.
            NodeList value = el.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "title");
            if (value.getLength() == 0) {
                value = el.getElementsByTagName("title");
            }
            // With no title element the bare file name becomes the title, so "/books/x.epub" gives
            // "x.epub".
            if (value.getLength() == 0) {
                title = new File(fname).getName();
            } else {
                title = value.item(0).getTextContent();
            }

            creators = new DcMetaGroup("creator", getContributors(el, "creator"));
            description = getDcValue(el, "description");

            // Subjects use only the namespaced lookup, with no unprefixed fallback.
            value = ((Element) root).getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "subject");
            if (value != null) {
                for (int i = 0; i < value.getLength(); i++) {
                    Element subject = (Element) value.item(i);
                    if (subject.getNodeType() == Node.ELEMENT_NODE) {
                        subjects.add(subject.getTextContent());
                    }
                }
            }
            publisher = getDcValue(el, "publisher");

            contributors = new DcMetaGroup("contributor", getContributors(el, "contributor"));

            date = getDcValue(el, "date");
            if (date != null) {
                // Cuts a full timestamp down to its date part, so "2011-05-03T12:00:00Z" becomes
                // "2011-05-03", while shorter values are kept whole.
                date = date.length() > 10 ? date.substring(0, 10) : date;
            }

            type = getDcValue(el, "type");
            format = getDcValue(el, "format");
            //identifier
            this.readIdentifiers(el);

            source = getDcValue(el, "source");
            language = getDcValue(el, "language");

            relation = getDcValue(el, "relation");
            coverage = getDcValue(el, "coverage");
            rights = getDcValue(el, "rights");

            readMeta(el);

        } catch (Exception e) {
            Log.e("Book.java", "exception", e);
        }
    }

    /**
     * Returns the text of the first namespaced match, or null when there is none; unlike title and
     * identifiers, there is no unprefixed fallback.
     */
    private String getDcValue(Element el, String name) {
        NodeList nodes = el.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    /**
     * Skips null or empty values, so absent fields produce no element. The dc: prefix relies on
     * the xmlns:dc declaration written by toMetadataXml, and the value is XML-escaped, so "Tom &
     * Jerry" becomes "Tom &amp; Jerry".
     */
    private void appendElement(String name, String value, StringBuilder result) {
        if (value != null && value.length() > 0) {
            String elm = "dc:" + name;
            result.append("    <" + elm + ">" + StringEscapeUtils.escapeXml(value) + "</" + elm + ">\n");
        }
    }

    /**
     * Replaces the identifier list with one DcIdentifier per identifier element, in document
     * order.
     */
    private void readIdentifiers(Element el) {
        identifiers = new ArrayList<DcIdentifier>();
        NodeList list = el.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "identifier");
        if (list.getLength() == 0) {
            list = el.getElementsByTagName("identifier");
        }

        if (list.getLength() > 0) {
            for (int i = 0; i < list.getLength(); i++) {
                Element tmp = (Element) list.item(i);

                String id = tmp.getAttribute("id");
                // The opf:scheme attribute wins over a plain scheme attribute; DOM getAttribute
                // returns an empty string when an attribute is absent, so scheme can end up empty.
                String scheme = tmp.getAttributeNS("http://www.idpf.org/2007/opf", "scheme");
                if (scheme == null || scheme.isEmpty()) {
                    scheme = tmp.getAttribute("scheme");
                }
                String identifier = tmp.getTextContent();

                identifiers.add(new DcIdentifier(id, scheme, identifier));
            }
        }

    }

    /**
     * type is the Dublin Core local name, either creator or contributor. The role is taken from
     * opf:role, then from a plain role attribute, and otherwise falls back to "aut".
     */
    private ArrayList<DcCreator> getContributors(Element el, String type) {
        ArrayList<DcCreator> res = new ArrayList<DcCreator>();

        NodeList list = el.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", type);
        if (list.getLength() == 0) {
            list = el.getElementsByTagName(type);
        }

        if (list.getLength() > 0) {
            for (int i = 0; i < list.getLength(); i++) {
                Element tmp = (Element) list.item(i);

                String role = tmp.getAttributeNS("http://www.idpf.org/2007/opf", "role");
                if (role == null || role.isEmpty()) {
                    role = tmp.getAttribute("role");
                }
                if (role == null || role.isEmpty()) {
                    role = "aut";
                }
                String fileAs = tmp.getAttributeNS("http://www.idpf.org/2007/opf", "file-as");
                if (fileAs == null || fileAs.isEmpty()) {
                    fileAs = tmp.getAttribute("file-as");
                }
                String name = tmp.getTextContent();
                res.add(new DcCreator(role, name, fileAs));
            }
        }

        return res;
    }

    /**
     * Only meta elements in the OPF namespace are read. When an element has both attributes, name
     * takes precedence and property is ignored.
     */
    private void readMeta(Element el) {
        metaNames = new HashMap<String, String>();
        metaProperties = new HashMap<String, String>();

        NodeList list = el.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "meta");
        for (int i = 0; i < list.getLength(); i++) {
            Element elm = (Element) list.item(i);
            String name = elm.getAttribute("name");
            if (name.length() > 0) {
                String content = elm.getAttribute("content");
                metaNames.put(name, content);
            } else {
                String property = elm.getAttribute("property");
                if (property.length() > 0) {
                    String content = elm.getTextContent();
                    metaProperties.put(property, content);
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the rating doubled and truncated to an int, so 3.5 becomes "7" and 2.25 becomes "4";
     * a zero or negative rating removes the key instead.
     */
    public void setRating(float rating) {
        this.rating = rating;
        if (rating > 0) {
            Set<String> set = new HashSet<String>();
            set.add("calibre:rating");
            // Removing the key through keySet also removes the map entry.
            metaNames.keySet().removeAll(set);
            metaNames.put("calibre:rating", String.valueOf((int) (rating * 2)));
        }
        else {
            Set<String> set = new HashSet<String>();
            set.add("calibre:rating");
            metaNames.keySet().removeAll(set);
        }

    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Clears both series keys first, then writes the name and the index string as given.
     */
    public void setSeries(String series, String seriesIndex) {
        clearSeries();
        metaNames.put("calibre:series", series);
        metaNames.put("calibre:series_index", seriesIndex);
    }

    public void setSubjects(List<String> subjects) {
        this.subjects = subjects;
    }

    public DcMetaGroup getCreator() {
        return creators;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getSubjects() {
        return subjects;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getSubjectsJoined() {
        return TextJoiner.join(getSubjects(), ", ");
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreatorsText() {
        return MetadataFormatter.joinCreators(getCreator(), " & ");
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null rather than an empty span when there is no description; otherwise Html.fromHtml
     * parses its markup.
     */
    public Spanned getDescriptionHtml() {
        return description == null ? null : Html.fromHtml(getDescription());
    }

    public String getPublisher() {
        return publisher;
    }

    public String getDate() {
        return date;
    }

    public String getLanguage() {
        return language;
    }

    public String getPath() {
        return path;
    }

    public Boolean isPrePaginated() {
        // A missing rendition:layout property yields false, as does any value other than exactly
        // "pre-paginated".
        String value = metaProperties.containsKey("rendition:layout") ? metaProperties.get("rendition:layout") : "";
        return value.equals("pre-paginated");
    }

    /**
     * Returns the live map, so changes made by a caller appear in toMetadataXml.
     */
    public Map<String, String> getMeta() {
        return metaNames;
    }

    /**
     * Elements are written in a fixed Dublin Core order. Name metas are written as self-closing
     * tags with a content attribute and property metas carry their text as the body, both in
     * HashMap iteration order, which may differ from the source order.
     */
    public String toMetadataXml() {
        StringBuilder result = new StringBuilder();

        result.append("  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n");

        appendElement("title", title, result);
        result.append(creators.toXml());
        for(String subject : subjects) {
            appendElement("subject", subject, result);
        }

        appendElement("description", description, result);
        appendElement("publisher", publisher, result);

        result.append(contributors.toXml());

        appendElement("date", date, result);
        appendElement("type", type, result);
        appendElement("format", format, result);

        for( DcIdentifier identifier : identifiers) {
            result.append(identifier.toXml());
        }

        appendElement("source", source, result);
        appendElement("language", language, result);
        appendElement("relation", relation, result);
        appendElement("coverage", coverage, result);
        appendElement("rights", rights, result);

        for (Map.Entry<String, String> item : metaNames.entrySet()) {
            result.append(String.format("    <meta name=\"%s\" content=\"%s\" />\n", StringEscapeUtils.escapeXml(item.getKey()), StringEscapeUtils.escapeXml(item.getValue())));
        }
        for (Map.Entry<String, String> item : metaProperties.entrySet()) {
            result.append(String.format("    <meta property=\"%s\">%s</meta>\n", StringEscapeUtils.escapeXml(item.getKey()), StringEscapeUtils.escapeXml(item.getValue())));
        }

        result.append("  </metadata>\n");

        return result.toString();
    }

    public float getRating() {
        // Rebuilt from metaNames on every call, with the stored value halved, so "7" gives 3.5 and
        // a missing key gives 0. A non-numeric value makes Float.parseFloat throw
        // NumberFormatException.
        rating = 0;
        if (metaNames.containsKey("calibre:rating")) {
            rating = Float.parseFloat(metaNames.get("calibre:rating")) / 2;
        }
        return rating;
    }

    /**
     * Removes both series keys; keys that are absent are simply ignored.
     */
    public void clearSeries() {
        Set<String> set = new HashSet<String>();
        set.add("calibre:series");
        set.add("calibre:series_index");
        metaNames.keySet().removeAll(set);
    }

}
