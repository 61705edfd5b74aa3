/*
 * Holds only the owner. Both effects happen together when the task runs, so autoPlaying stays true
 * until then.
 */
package app.reader;

// EN: Last step of stopping auto play: clears the flag and releases the orientation lock.
class AutoPlayRunnable implements Runnable {
    final BookView owner;

    AutoPlayRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // startAutoPlay locked the orientation and set autoPlaying; stopAutoPlay leaves both to
        // this step.
        owner.autoPlaying = false;
        owner.restoreOrientation();
    }
}
