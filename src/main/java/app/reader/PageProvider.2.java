package app.reader;

/**
 * Supplies the page count and draws a page index into a canvas of the given size.
 */
public interface PageProvider {
    public int getPageCount();
    public void drawPage(PageCanvas canvas, int width, int height, int index);
}
