/*
 * Saves page states, sets page and chapter position, and finds a page matching a state.
 */
package app.reader;

public interface PageStateStore {
    void savePage(PageState pageState);

    void setPageIndex(int i);

    void setChapter(int i);

    int findPage(PageState pageState);
}
