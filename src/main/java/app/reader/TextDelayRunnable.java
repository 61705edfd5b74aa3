/*
 * Runnable that calls reloadPages on its BookView and carries no data of its own.
 */
package app.reader;

// EN: Task that reloads the pages after a highlight's note changed, so it is drawn anew.
class TextDelayRunnable implements Runnable {
    final BookView owner;

    TextDelayRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.reloadPages();
    }
}
