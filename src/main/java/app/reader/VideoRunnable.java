/*
 * Runnable that reports a tapped video's source together with the owner's last touch coordinates,
 * which are read when it runs, not when it is built.
 */
package app.reader;

// EN: Task that tells the click listener a video element was tapped, with its source.
class VideoRunnable implements Runnable {
    final BookView owner;
    private final String source;

    VideoRunnable(BookView bv, String src) {
        owner = bv;
        source = src;
    }

    @Override
    public void run() {
        owner.pageListener.onVideo(owner.lastTouchX, owner.lastTouchY, source);
    }
}
