package app.reader;

public interface PageProvider {
    /**
     * PageRenderer's count depends on refresh and readiness state, not only on chapter size.
     */
    int getPageCount();

    void drawPage(PageCanvas canvas, int width, int height, int pageIndex);
}
