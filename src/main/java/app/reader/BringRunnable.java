/*
 * Holds only the owner. The reordering happens when the task runs, not when it is built.
 */
package app.reader;

// EN: Task that brings the web layout in front of the curl view.
class BringRunnable implements Runnable {
    final BookView owner;

    BringRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.bringWebLayoutToFront();
    }
}
