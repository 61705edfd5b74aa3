/*
 * Only public fields with Java defaults and no checks: chapterFile and pageText start null and
 * every number zero, so a fresh instance reads as page 0 of chapter 0 with nothing in it.
 */
package app.reader;

/**
 * Where the reader stands: book, chapter and page, the position as a fraction of the chapter and
 * of the book, the book-wide page numbers when global pagination is on, and the text of the page.
 */
public class PageInfo {
    public int bookId;
    public int chapterIndex;
    public int pageIndex;
    public String chapterFile;
    public int numberOfChapters;
    public int numberOfPages;
    public double pagePositionInChapter;
    public double pagePositionInBook;
    public int pageIndexInBook;
    public int numberOfPagesInBook;
    public int textStart;
    public int textEnd;
    public String pageText;
}
