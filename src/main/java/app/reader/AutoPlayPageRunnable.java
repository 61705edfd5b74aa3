/*
 * autoPlayPage is read when the task runs, not when it is posted.
 */
package app.reader;

/**
 * One paging step: PageFlipTask sets autoPlayPage, a chapter without a page count, and posts this
 * to load it in the paging web view.
 */
class AutoPlayPageRunnable implements Runnable {
    final BookView owner;

    AutoPlayPageRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.setChapterIndex(owner.autoPlayPage);
    }
}
