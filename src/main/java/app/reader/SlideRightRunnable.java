/*
 * Runnable that resets the owner's slidePending flag first and then moves the BookView forward one
 * page.
 */
package app.reader;

// EN: Delayed slide to the next page; clears the pending flag set by the caller.
class SlideRightRunnable implements Runnable {
    final BookView owner;

    SlideRightRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.slidePending = false;
        owner.goNextPage();
    }
}
