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

/**
 * Extends ScrollView rather than ViewGroup and creates and binds a holder for every position at
 * once, so nothing is recycled while scrolling, unlike the support library's RecyclerView.
 */
public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter<?> adapter;
    private GridLayoutManager layoutManager;
    private DefaultItemAnimator itemAnimator;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter<?> adapter) {
        // The old adapter is only unlinked; onDetachedFromRecyclerView, which the support library
        // calls on it, is never called here.
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owner = this;
            adapter.onAttachedToRecyclerView(this);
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
    public void scrollToPosition(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestRectangleOnScreen(new Rect(0, 0, holder.itemView.getWidth(), holder.itemView.getHeight()));
        }
    }

    /**
     * The view holder shown at the position, or null when there is none.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Any position below the item count has a holder here because every item is built, while
        // the support library gives null for items not laid out.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    private void rebuild() {
        rows.removeAllViews();
        holders.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        int columns = layoutManager == null ? 1 : layoutManager.spanCount;
        LinearLayout row = null;
        int used = 0;
        for (int position = 0; position < count; position++) {
            ViewHolder holder = create(position);
            int span = layoutManager == null ? 1 : layoutManager.span(position);
            if (row == null || used + span > columns) {
                row = new LinearLayout(getContext());
                row.setWeightSum(columns);
                rows.addView(row);
                used = 0;
            }
            ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
            LinearLayout.LayoutParams params = itemParams instanceof MarginLayoutParams
                    ? new LinearLayout.LayoutParams((MarginLayoutParams) itemParams)
                    : new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = span;
            row.addView(holder.itemView, params);
            used += span;
            holders.add(holder);
        }
    }

    private ViewHolder create(int position) {
        ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
        bind(holder, position);
        return holder;
    }

    private void bind(ViewHolder holder, int position) {
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    /**
     * A changed item is bound again into its holder when the item animator allows it; otherwise a
     * fresh holder takes the old one's place.
     */
    private void changed(int position) {
        ViewHolder old = findViewHolderForAdapterPosition(position);
        if (old == null) {
            return;
        }
        if (itemAnimator == null || itemAnimator.canReuseUpdatedViewHolder(old)) {
            bind(old, position);
            return;
        }
        ViewHolder fresh = create(position);
        ViewGroup row = (ViewGroup) old.itemView.getParent();
        int index = row.indexOfChild(old.itemView);
        row.removeViewAt(index);
        row.addView(fresh.itemView, index, old.itemView.getLayoutParams());
        holders.set(position, fresh);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        /**
         * Only one RecyclerView hears an adapter's notifications here; the support library lets an
         * adapter notify every RecyclerView it is set on.
         */
        private RecyclerView owner;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        /**
         * Called when a RecyclerView takes this adapter.
         */
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        /**
         * The view type of the item at the position.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        public void notifyItemChanged(int position) {
            if (owner != null) {
                owner.changed(position);
            }
        }

        public void notifyDataSetChanged() {
            if (owner != null) {
                owner.rebuild();
            }
        }

        /**
         * The item at the position was removed.
         */
        public void notifyItemRemoved(int position) {
            // Rebuilds every item without a removal animation, whereas the support library removes
            // just that item and shifts the rest.
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The adapter position this holder was last bound to.
         */
        public int getAdapterPosition() {
            // Returns the last bound position even after the item is removed, where the support
            // library gives NO_POSITION for removed holders or while updates are pending.
            return position;
        }
    }
}
