/*
 * Plain mutable record. The string fields start as "", linear as "yes", parsable as true and
 * hasMediaOverlay as false until they are assigned.
 */
package app.reader;

/**
 * One itemref of the OPF spine with the manifest data EpubParser joins to it.
 */
public class SpineItem {
    public String idref = "";
    public String href = "";
    public String path = "";
    public String url = "";
    public String fileName = "";
    public String title = "";
    public String linear = "yes";
    public boolean parsable = true;
    public boolean hasMediaOverlay;
}
