/*
 * All three calls come from CurlRenderer on the GL thread, so an implementation has to pass any UI
 * work back to its own thread.
 */
package app.reader;

/**
 * What CurlRenderer calls back on the view it draws for (PageCurlView): once per frame, when the
 * surface gets its size, and when a new surface has lost the pages' textures.
 */
public interface CurlSurface {
    void updateAnimation();

    void setSurfaceSize(int width, int height);

    void releasePages();
}
