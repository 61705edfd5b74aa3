/*
 * Runnable that, when run, asks its BookView for the selected text with type 1. It holds only that
 * view.
 */
package app.reader;

// EN: Task that asks for the text of a selection whose handles were laid out anew (type 1: the
// EN: selection changed).
class ShowChapterRunnable implements Runnable {
    final BookView owner;

    ShowChapterRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.requestSelectedText(1);
    }
}
