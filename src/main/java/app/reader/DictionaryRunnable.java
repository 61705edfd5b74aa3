/*
 * The highlight is held by reference, so its text is read when the task runs, together with the
 * owner's last touch point.
 */
package app.reader;

// EN: Task that tells the click listener a highlight was tapped, with the tap point and its text.
class DictionaryRunnable implements Runnable {
    final BookView owner;
    private final ContentPage highlight;

    DictionaryRunnable(BookView bv, ContentPage h, PageRegion start, PageRegion end) {
        owner = bv;
        highlight = h;
    }

    @Override
    public void run() {
        owner.pageListener.onDictionary(owner.lastTouchX, owner.lastTouchY, highlight.text);
    }
}
