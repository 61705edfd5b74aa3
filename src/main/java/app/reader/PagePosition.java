/*
 * A plain mutable record: chapterPath starts null and every number zero until whatever builds the
 * position fills it in.
 */
package app.reader;

/**
 * A position in the book given as a percentage (positionForPercent), or the one to start at.
 */
public class PagePosition {
    public int bookId;
    public int chapterIndex;
    public int chapterCount;
    public int pageIndex;
    public int pageCount;
    public String chapterPath;
    public double percent;
    public double chapterPercent;
}
