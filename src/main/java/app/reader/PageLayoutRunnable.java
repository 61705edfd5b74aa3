/*
 * When run, asks the owner's mPageLayout to measure and lay out again, then invalidates it so it
 * is redrawn.
 */
package app.reader;

// EN: Task that lays the page layout out again once layoutCurlView has given it new bounds.
class PageLayoutRunnable implements Runnable {
    final BookView owner;

    PageLayoutRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.mPageLayout.requestLayout();
        owner.mPageLayout.invalidate();
    }
}
