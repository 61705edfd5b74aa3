/*
 * Runnable that calls stopMedia on the owning BookView when the posted task runs.
 */
package app.reader;

// EN: Task that stops the page's audio and video after a tap on anything else.
class StopRunnable implements Runnable {
    final BookView owner;

    StopRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.stopMedia();
    }
}
