/*
 * A Runnable whose only work is calling reloadPages on the BookView given at construction.
 */
package app.reader;

// EN: Task that reloads the pages after a highlight changed, so it is drawn anew.
class ItemDelayRunnable implements Runnable {
    final BookView owner;

    ItemDelayRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.reloadPages();
    }
}
