/*
 * Callbacks to redraw, and to show or hide a given parallel page.
 */
package app.reader;

public interface ParallelPageListener {
    void onInvalidate();

    void onShow(ParallelPage parallelPage);

    void onHide(ParallelPage parallelPage);
}
