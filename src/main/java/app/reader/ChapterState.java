/*
 * Two flags, both false until something sets them. The class holds no other state and no logic.
 */
package app.reader;

/**
 * Whether the shown chapter is the book's first or last; PageRefreshRunnable keeps it current.
 */
class ChapterState {
    boolean firstChapter;
    boolean lastChapter;
}
