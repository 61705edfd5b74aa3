/*
 * Holds a highlight and two regions captured when it is built. Running it turns both regions into
 * rectangles and passes them, with the highlight, to owner.selectionHandler.drawOverlay, which is
 * read only at run time.
 */
package app.reader;

// EN: Task that reports a finished selection to the selection handler, with the rectangles of
// EN: its first and last regions.
class SelectionEndRunnable implements Runnable {
    final BookView owner;
    private final ContentPage highlight;
    private final PageRegion first;
    private final PageRegion last;

    SelectionEndRunnable(BookView bv, ContentPage h, PageRegion start, PageRegion end) {
        owner = bv;
        highlight = h;
        first = start;
        last = end;
    }

    @Override
    public void run() {
        owner.selectionHandler.drawOverlay(highlight, first.toRect(), last.toRect());
    }
}
