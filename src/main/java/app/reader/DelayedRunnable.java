/*
 * Holds only the owner. scheduleTimer is called whenever the task runs, so whoever posts it sets
 * the delay.
 */
package app.reader;

// EN: Task run a moment after a tap was handled: the repaint timer, stopped when the tap began,
// EN: runs again.
class DelayedRunnable implements Runnable {
    final BookView owner;

    DelayedRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.scheduleTimer();
    }
}
