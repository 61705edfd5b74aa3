/*
 * The source is fixed when the task is built, while the touch point is read from the owner when
 * the task runs.
 */
package app.reader;

// EN: Task that tells the click listener an audio element was tapped, with its source.
class AudioRunnable implements Runnable {
    final BookView owner;
    private final String source;

    AudioRunnable(BookView bv, String src) {
        owner = bv;
        source = src;
    }

    @Override
    public void run() {
        // The caller checked pageListener; the tap point is the last touch in view coordinates.
        owner.pageListener.onAudio(owner.lastTouchX, owner.lastTouchY, source);
    }
}
