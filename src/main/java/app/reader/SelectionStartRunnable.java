/*
 * Holds a highlight and two regions captured when it is built. Running it turns both regions into
 * rectangles and hands them, with the highlight, to owner.selectionHandler.drawHighlight, reading
 * the handler only at run time.
 */
package app.reader;

// EN: Task that reports a selection that started to the selection handler, with the rectangles
// EN: of its first and last regions.
class SelectionStartRunnable implements Runnable {
    final BookView owner;
    private final ContentPage highlight;
    private final PageRegion first;
    private final PageRegion last;

    SelectionStartRunnable(BookView bv, ContentPage h, PageRegion start, PageRegion end) {
        owner = bv;
        highlight = h;
        first = start;
        last = end;
    }

    @Override
    public void run() {
        owner.selectionHandler.drawHighlight(highlight, first.toRect(), last.toRect());
    }
}
