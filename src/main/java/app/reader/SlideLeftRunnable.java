/*
 * Runnable that resets the owner's slidePending flag first and then moves the BookView back one
 * page.
 */
package app.reader;

// EN: Delayed slide to the previous page; clears the pending flag set by the caller.
class SlideLeftRunnable implements Runnable {
    final BookView owner;

    SlideLeftRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.slidePending = false;
        owner.goPreviousPage();
    }
}
