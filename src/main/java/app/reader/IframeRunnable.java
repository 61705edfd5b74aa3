/*
 * The source is fixed at construction, while the touch point comes from the owner when the task
 * runs.
 */
package app.reader;

// EN: Task that tells the click listener an iframe was tapped, with its source.
class IframeRunnable implements Runnable {
    final BookView owner;
    private final String source;

    IframeRunnable(BookView bv, String src) {
        owner = bv;
        source = src;
    }

    @Override
    public void run() {
        owner.pageListener.onIFrame(owner.lastTouchX, owner.lastTouchY, source);
    }
}
