/*
 * Runnable that only calls startTimer on the BookView it was built with.
 */
package app.reader;

// EN: Task that starts the repaint timer once initialize has set the views up.
class StartupRunnable implements Runnable {
    final BookView owner;

    StartupRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.startTimer();
    }
}
