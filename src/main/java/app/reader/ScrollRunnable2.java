package app.reader;

// EN: Task that tells the boundary listener of a scroll past the left end (scrollPage(false)).
class ScrollRunnable2 implements Runnable {
    final BookView owner;

    ScrollRunnable2(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // scrollPage(false) comes from nextChapter in the last chapter: the end of the book.
        owner.boundaryListener.onScrollLeft();
    }
}
