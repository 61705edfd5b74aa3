/*
 * Stand-in for the support library's GridLayoutManager: holds the number of columns and the lookup
 * that RecyclerView asks how many columns each position takes.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Unlike the support library's class, this one extends no layout manager and only stores the
 * column count and lookup.
 */
public class GridLayoutManager {
    final int spanCount;
    private SpanSizeLookup spanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    int span(int position) {
        return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
