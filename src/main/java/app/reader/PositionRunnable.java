/*
 * A Runnable with no state but its BookView; running it calls owner.goToPendingPosition.
 */
package app.reader;

// EN: Task that moves to the pending page once a loaded chapter has settled.
class PositionRunnable implements Runnable {
    final BookView owner;

    PositionRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.goToPendingPosition();
    }
}
