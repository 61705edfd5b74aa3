/*
 * Callback for a view's new width and height, as PageCurlView forwards from onSizeChanged.
 */
package app.reader;

public interface PageSizeListener {
    public void onSizeChanged(int w, int h);
}
