/*
 * Runnable that keeps one ContentPage and, when run, passes it to the owner's highlightListener,
 * which must be set by then.
 */
package app.reader;

// EN: Task that hands a highlight whose note changed to the highlight listener.
class TextPostRunnable implements Runnable {
    final BookView owner;
    private final ContentPage highlight;

    TextPostRunnable(BookView bv, ContentPage h) {
        owner = bv;
        highlight = h;
    }

    @Override
    public void run() {
        owner.highlightListener.updatePage(highlight);
    }
}
