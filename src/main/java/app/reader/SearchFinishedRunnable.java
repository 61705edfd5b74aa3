/*
 * Carries a NodeInfo fixed at construction and, when run, passes it to
 * owner.searchListener.onSearchFinished, reading the listener only then.
 */
package app.reader;

// EN: Task that hands the search's finishing result to the search listener.
class SearchFinishedRunnable implements Runnable {
    final BookView owner;
    private final NodeInfo result;

    SearchFinishedRunnable(BookView bv, NodeInfo r) {
        owner = bv;
        result = r;
    }

    @Override
    public void run() {
        owner.searchListener.onSearchFinished(result);
    }
}
