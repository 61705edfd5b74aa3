/*
 * Supplies a page count and draws a given page onto a canvas.
 */
package app.reader;

public interface PageProvider {
    int getPageCount();

    void drawPage(PageCanvas canvas, int width, int height, int pageIndex);
}
