/*
 * Carries one ContentPage to the owner's highlightListener: the page is fixed at construction and
 * passed to updatePage each time the task runs.
 */
package app.reader;

// EN: Task that hands a changed highlight to the highlight listener.
class ItemPostRunnable implements Runnable {
    final BookView owner;
    private final ContentPage highlight;

    ItemPostRunnable(BookView bv, ContentPage h) {
        owner = bv;
        highlight = h;
    }

    @Override
    public void run() {
        owner.highlightListener.updatePage(highlight);
    }
}
