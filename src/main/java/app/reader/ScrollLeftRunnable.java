/*
 * A Runnable that, when run, calls onScrollLeft on owner.boundaryListener; the listener is read at
 * run time, not when the task is built.
 */
package app.reader;

// EN: Task that tells the boundary listener of a scroll past the left end (scrollPage(false)).
class ScrollLeftRunnable implements Runnable {
    final BookView owner;

    ScrollLeftRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // scrollPage(false) comes from nextChapter in the last chapter: the end of the book.
        owner.boundaryListener.onScrollLeft();
    }
}
