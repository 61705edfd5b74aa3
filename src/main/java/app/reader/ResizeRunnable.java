/*
 * A Runnable holding only a BookView; running it calls owner.relayoutPages.
 */
package app.reader;

// EN: Task that lays the pages out again after a size change.
class ResizeRunnable implements Runnable {
    final BookView owner;

    ResizeRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.relayoutPages();
    }
}
