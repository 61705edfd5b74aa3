/*
 * A callback interface whose four methods each take one NodeInfo, so what a call means lies only
 * in which method is invoked.
 */
package app.reader;

/**
 * Hears the search across chapters: each hit, the end of each chapter, the end of the search,
 * and an item posted on its own.
 */
public interface SearchListener {
    void onSearchResult(NodeInfo result);

    void onChapterSearched(NodeInfo result);

    void onSearchFinished(NodeInfo result);

    void onSearchItem(NodeInfo item);
}
