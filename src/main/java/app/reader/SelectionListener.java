/*
 * A callback interface with six methods. getCaretAt may return null, which SelectionView treats as
 * leaving the dragged handle where it was.
 */
package app.reader;

/**
 * What a SelectionView asks of and tells its owner: the caret under a point, whether a page may
 * turn while a handle is dragged to the edge, the turn itself, and the end of a drag.
 */
public interface SelectionListener {
    CaretInfo getCaretAt(int x, int y);

    boolean isPageTurnAllowed();

    void onPageChangedPrev();

    void onPageChangedNext();

    void onLayoutReady();

    void onAnimationEnd();
}
