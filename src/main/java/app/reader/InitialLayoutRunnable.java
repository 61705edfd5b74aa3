/*
 * Defers loading: when run, it calls loadBook on the BookView it was built with.
 */
package app.reader;

// EN: Task that loads the book once the first layout has built the views.
class InitialLayoutRunnable implements Runnable {
    final BookView owner;

    InitialLayoutRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.loadBook();
    }
}
