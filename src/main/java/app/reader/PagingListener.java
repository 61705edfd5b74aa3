/*
 * A single-method callback interface: implementers get one onPaged call, carrying a PageState, for
 * each chapter that is paged.
 */
package app.reader;

/**
 * Hears the page count of each chapter paged for global pagination.
 */
public interface PagingListener {
    void onPaged(PageState state);
}
