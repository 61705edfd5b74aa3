/*
 * Holds only the owner. endCurlView runs when the task is run, on the thread of the handler it was
 * posted to.
 */
package app.reader;

// EN: Task that hides the curl view's content once the web layout is in front.
class CurlHideRunnable implements Runnable {
    final BookView owner;

    CurlHideRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.endCurlView();
    }
}
