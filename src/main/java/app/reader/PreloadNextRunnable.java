/*
 * A Runnable that captures a chapter index when it is built and, when run, passes that same fixed
 * index to owner.loadChapterBackground.
 */
package app.reader;

// EN: Task that loads the next chapter into a spare web view in the background.
class PreloadNextRunnable implements Runnable {
    final BookView owner;
    private final int chapter;

    PreloadNextRunnable(BookView bv, int index) {
        owner = bv;
        chapter = index;
    }

    @Override
    public void run() {
        owner.loadChapterBackground(chapter);
    }
}
