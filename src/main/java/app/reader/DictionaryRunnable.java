package app.reader;

// EN: Task that tells the highlight listener a highlight was tapped, with the tap point and the
// EN: rectangles of its first and last regions.
class DictionaryRunnable implements Runnable {
    final BookView owner;
    private final ContentPage highlight;
    private final PageRegion first;
    private final PageRegion last;

    DictionaryRunnable(BookView bv, ContentPage h, PageRegion start, PageRegion end) {
        owner = bv;
        highlight = h;
        first = start;
        last = end;
    }

    @Override
    public void run() {
        owner.highlightListener.renderPage(highlight, owner.lastTouchX, owner.lastTouchY, first.toRect(), last.toRect());
    }
}
