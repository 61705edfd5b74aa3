/*
 * Stand-in for the support library's RecyclerView: a vertical scrolling list. Whenever its adapter
 * or layout manager is set or the adapter reports a change, it asks the adapter for one view holder
 * per position, binds it and lays the item views out in rows of the grid's span count (one column
 * without a layout manager).
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;

    private final LinearLayout rows;
    private final List<w> holders = new ArrayList<>();
    private a_2<?> adapter;
    private GridLayoutManager layoutManager;
    private DefaultItemAnimator itemAnimator;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(a_2<?> adapter) {
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owner = this;
            adapter.a(this);
        }
        rebuild();
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    /**
     * Every item is measured as it is laid out, so a fixed size changes nothing here.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setItemAnimator(DefaultItemAnimator itemAnimator) {
        this.itemAnimator = itemAnimator;
    }

    /**
     * Scrolls until the item at the position is on screen.
     */
    public void c(int position) {
        w holder = d(position);
        if (holder != null) {
            holder.a.requestRectangleOnScreen(new Rect(0, 0, holder.a.getWidth(), holder.a.getHeight()));
        }
    }

    /**
     * The view holder shown at the position, or null when there is none.
     */
    public w d(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    private void rebuild() {
        rows.removeAllViews();
        holders.clear();
        int count = adapter == null ? 0 : adapter.a();
        int columns = layoutManager == null ? 1 : layoutManager.spanCount;
        LinearLayout row = null;
        int used = 0;
        for (int position = 0; position < count; position++) {
            w holder = create(position);
            int span = layoutManager == null ? 1 : layoutManager.span(position);
            if (row == null || used + span > columns) {
                row = new LinearLayout(getContext());
                row.setWeightSum(columns);
                rows.addView(row);
                used = 0;
            }
            ViewGroup.LayoutParams itemParams = holder.a.getLayoutParams();
            LinearLayout.LayoutParams params = itemParams instanceof MarginLayoutParams
                    ? new LinearLayout.LayoutParams((MarginLayoutParams) itemParams)
                    : new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = span;
            row.addView(holder.a, params);
            used += span;
            holders.add(holder);
        }
    }

    private w create(int position) {
        w holder = adapter.onCreateViewHolder(this, adapter.b(position));
        bind(holder, position);
        return holder;
    }

    private void bind(w holder, int position) {
        holder.position = position;
        adapter.onBindViewHolder((ViewHolder) holder, position);
    }

    /**
     * A changed item is bound again into its holder when the item animator allows it; otherwise a
     * fresh holder takes the old one's place.
     */
    private void changed(int position) {
        w old = d(position);
        if (old == null) {
            return;
        }
        if (itemAnimator == null || itemAnimator.h((ViewHolder) old)) {
            bind(old, position);
            return;
        }
        w fresh = create(position);
        ViewGroup row = (ViewGroup) old.a.getParent();
        int index = row.indexOfChild(old.a);
        row.removeViewAt(index);
        row.addView(fresh.a, index, old.a.getLayoutParams());
        holders.set(position, fresh);
    }

    public abstract static class a_2<VH extends w> {
        private RecyclerView owner;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public int a() {
            return getItemCount();
        }

        /**
         * Called when a RecyclerView takes this adapter.
         */
        public void a(RecyclerView recyclerView) {
        }

        /**
         * The view type of the item at the position.
         */
        public int b(int position) {
            return 0;
        }

        public void c(int position) {
            notifyItemChanged(position);
        }

        public void notifyItemChanged(int position) {
            if (owner != null) {
                owner.changed(position);
            }
        }

        public void e() {
            notifyDataSetChanged();
        }

        public void notifyDataSetChanged() {
            if (owner != null) {
                owner.rebuild();
            }
        }

        /**
         * The item at the position was removed.
         */
        public void e(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class w {
        public final View a;
        private int position = NO_POSITION;

        w(View itemView) {
            a = itemView;
        }

        /**
         * The adapter position this holder was last bound to.
         */
        public int e() {
            return position;
        }
    }

    public abstract static class ViewHolder extends w {
        public final View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
