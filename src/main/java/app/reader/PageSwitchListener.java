/*
 * Callbacks for a loaded page, a changed page index, and loading starting or stopping.
 */
package app.reader;

public interface PageSwitchListener {
    public void onPageLoaded(PageInfo loadedPage);

    void onPageChanged(int i);

    void onLoadingChanged(boolean loading);
}
