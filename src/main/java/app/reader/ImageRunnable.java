/*
 * The source is fixed at construction, while the touch point is the owner's latest one when the
 * task runs.
 */
package app.reader;

// EN: Task that tells the click listener an image was tapped, with its source.
class ImageRunnable implements Runnable {
    final BookView owner;
    private final String source;

    ImageRunnable(BookView bv, String src) {
        owner = bv;
        source = src;
    }

    @Override
    public void run() {
        owner.pageListener.onImage(owner.lastTouchX, owner.lastTouchY, source);
    }
}
