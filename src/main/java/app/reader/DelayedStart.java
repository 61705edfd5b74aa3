/*
 * Holds only the owner. Removing this task from its handler before it runs cancels the pending
 * start.
 */
package app.reader;

// EN: Task that starts auto play once the delay of scheduleStart has passed.
class DelayedStart implements Runnable {
    final BookView owner;

    DelayedStart(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.startAutoPlay();
    }
}
