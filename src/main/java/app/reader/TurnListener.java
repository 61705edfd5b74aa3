/*
 * Callback interface with four notifications that return nothing. isAtEdge is the only query, and
 * it is answered for the direction given.
 */
package app.reader;

/**
 * What PageCurlView tells its owner about a page turn by hand, and asks it whether the current page
 * is the first (isAtEdge(false)) or the last (isAtEdge(true)) it can turn from.
 */
public interface TurnListener {
    void onTurnStart();

    void onNoNextPage();

    void onNoPrevPage();

    void onTouchEnd();

    boolean isAtEdge(boolean forward);
}
