/*
 * Implemented by the app. HighlightRunnable delivers onBookmarkHit with the marked state taken at
 * the time of the tap.
 */
package app.reader;

import android.graphics.Rect;

/**
 * Asks the app whether a page is bookmarked and where its bookmark mark is drawn, and tells it
 * when that mark is tapped.
 */
public interface BookmarkListener {
    boolean isMarked(PageInfo page);

    Rect getMarkRect(boolean marked);

    void onBookmarkHit(PageInfo page, boolean marked);
}
