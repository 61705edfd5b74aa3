/*
 * A Runnable that, when run, asks owner.loadChapterBackground for the chapter one below
 * owner.chapterIndex. For example, chapterIndex 5 at run time loads chapter 4.
 */
package app.reader;

// EN: Task that loads the chapter before the current one into a spare web view in the background.
class PreloadPreviousRunnable implements Runnable {
    final BookView owner;

    PreloadPreviousRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // The index is read when the task runs, like preloadNeighbors' own check.
        owner.loadChapterBackground(owner.chapterIndex - 1);
    }
}
