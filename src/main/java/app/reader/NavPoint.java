/*
 * A plain mutable record: strings start empty, depth and order at zero, and chapterIndex and
 * pageIndex at -1 until they are set.
 */
package app.reader;

/**
 * One entry of the table of contents (NCX navPoint or nav li), or a position to navigate to.
 */
public class NavPoint {
    public String title = "";
    public String src = "";
    public String href = "";
    public String fragment = "";
    public int depth;
    public int order;
    public int chapterIndex = -1;
    public int pageIndex = -1;
}
