/*
 * The four steps run in a fixed order: touch, pendingLoad, endChapterLoad and relayoutPages. The
 * relayout therefore happens only after the load has been marked finished.
 */
package app.reader;

// EN: Task that ends a chapter load begun by loadChapter and shown by ensureCurrentLoaded: the
// EN: flags are cleared, touch is enabled again and relayoutPages lands on the page pageState names.
class ChapterReadyRunnable implements Runnable {
    final BookView owner;

    ChapterReadyRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // loadCurrentPage turned touch off; ensureCurrentLoaded returns early while chapterLoading
        // is set, which endChapterLoad clears as it reports the loaded chapter and its page.
        owner.setTouchEnabled(true);
        owner.pendingLoad = false;
        owner.endChapterLoad();
        owner.relayoutPages();
    }
}
