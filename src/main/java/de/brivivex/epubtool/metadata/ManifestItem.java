/*
 * Copies the attributes of one OPF manifest item element into public fields; the spine fields are
 * filled later by EpubBook.parseOpf only for items the spine references, and stay null otherwise.
 */
package de.brivivex.epubtool.metadata;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ManifestItem {
    public String href;
    public String id;
    public String mediaType;
    public String fallback;
    public String properties;
    public String mediaOverlay;

    public String spineId;
    public String linear;
    public String spineProperties;

    public ManifestItem(Node node, String basePath) {
    /*
    <item id="cell_image" href="images/cell.png" media-type="image/png" />
    */
        Element item = (Element) node;
        // DOM getAttribute returns an empty string for an absent attribute, so these six fields
        // are empty rather than null then.
        this.href = item.getAttribute("href");
        this.id = item.getAttribute("id");
        this.mediaType = item.getAttribute("media-type");
        this.fallback = item.getAttribute("fallback");
        this.properties = item.getAttribute("properties");
        this.mediaOverlay = item.getAttribute("media-overlay");
    }
}
