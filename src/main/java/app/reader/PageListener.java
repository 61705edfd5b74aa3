/*
 * Callback interface through which the reader reports layout offsets, page changes, and taps or
 * selections, each as x, y plus text, link or media source.
 */
package app.reader;

public interface PageListener {
    void onLayoutChanged(int offsetX, int offsetY);

    void onPageChanged(int page, int pageIndex, String text);

    void onSelection(int x, int y, String text);

    void onHighlight(int x, int y, String text);

    /**
     * onLink is the only callback that returns a result, a boolean.
     */
    boolean onLink(int x, int y, String href);

    void onDictionary(int x, int y, String text);

    void onBookmark(int x, int y, String text);

    void onNote(int x, int y, String text);

    /** A tap on an image, video, audio or iframe element, with its source. */
    void onImage(int x, int y, String source);

    void onVideo(int x, int y, String source);

    void onAudio(int x, int y, String source);

    void onIFrame(int x, int y, String source);
}
