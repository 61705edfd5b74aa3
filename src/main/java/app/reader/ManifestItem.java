/*
 * A plain mutable record: every string field starts empty rather than null, and hasMediaOverlay
 * starts false.
 */
package app.reader;

/**
 * One item of the OPF manifest.
 */
public class ManifestItem {
    public String id = "";
    public String href = "";
    public String mediaType = "";
    public String properties = "";
    public String mediaOverlay = "";
    public boolean hasMediaOverlay;
}
