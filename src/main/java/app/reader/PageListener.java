package app.reader;

public interface PageListener {
    void onLayoutChanged(int i, int i2);

    void onPageChanged(int i, int i2, String str);

    void onSelection(int i, int i2, String str);

    void onHighlight(int i, int i2, String str);

    /**
     * Unlike the other callbacks, this one returns a boolean to its caller.
     */
    boolean onLink(int i, int i2, String str);

    void onDictionary(int i, int i2, String str);

    void onBookmark(int i, int i2, String str);

    void onNote(int i, int i2, String str);

    /** A tap on an image, video, audio or iframe element, with its source. */
    void onImage(int x, int y, String source);

    void onVideo(int x, int y, String source);

    void onAudio(int x, int y, String source);

    void onIFrame(int x, int y, String source);
}
