/*
 * The constructor used decides the branch: the highlight constructor leaves page null, the
 * bookmark constructor leaves highlight null, and run chooses by whether highlight is null. The
 * marked state is captured at construction, so the listener hears the state at the time of the
 * tap, not a later one.
 */
package app.reader;

// EN: Task for two taps: a new highlight is handed to the highlight listener, or a tap on the
// EN: bookmark mark is reported to the bookmark listener with whether the page is marked.
class HighlightRunnable implements Runnable {
    final BookView owner;
    private final ContentPage highlight;
    private final PageInfo page;
    private final boolean marked;

    HighlightRunnable(BookView bv, ContentPage h) {
        owner = bv;
        highlight = h;
        page = null;
        marked = false;
    }

    HighlightRunnable(BookView bv, PageInfo info, boolean isMarked) {
        owner = bv;
        highlight = null;
        page = info;
        marked = isMarked;
    }

    @Override
    public void run() {
        if (highlight != null) {
            owner.highlightListener.addPage(highlight);
        } else {
            owner.bookmarkListener.onBookmarkHit(page, marked);
        }
    }
}
