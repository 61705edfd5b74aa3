/*
 * Two callbacks without arguments, one for each direction, reported by the owning view.
 */
package app.reader;

/**
 * Hears a scroll past the right or the left end of the chapter (scrollPage).
 */
public interface BoundaryListener {
    void onScrollRight();

    void onScrollLeft();
}
