/*
 * Stand-in for FlexibleAdapter: a RecyclerView adapter over a list of items that shows each
 * section's header above the section's items, takes each item's layout as its view type, lets the
 * items create and bind their view holders, keeps a selection and tells the listener handed to it
 * of clicks, long clicks and the item count.
 */
package eu.davidea.flexibleadapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String KEY_SELECTION = "FlexibleAdapter.selection";
    private static final String KEY_MODE = "FlexibleAdapter.mode";

    public final OnItemClickListener clickListener;
    public final OnItemLongClickListener longClickListener;
    private final OnUpdateListener emptyStateListener;
    private List<T> items;
    private final List<T> shown = new ArrayList<>();
    private final TreeSet<Integer> selected = new TreeSet<>();
    private boolean headersShown;
    private int mode;

    /**
     * The listener object is used for each of OnItemClickListener, OnItemLongClickListener and
     * OnUpdateListener that it implements.
     */
    public FlexibleAdapter(List<T> items, Object listener) {
        clickListener = listener instanceof OnItemClickListener ? (OnItemClickListener) listener : null;
        longClickListener = listener instanceof OnItemLongClickListener ? (OnItemLongClickListener) listener : null;
        emptyStateListener = listener instanceof OnUpdateListener ? (OnUpdateListener) listener : null;
        update(items);
    }

    /**
     * Switches the original's logging, which this stand-in does not have.
     */
    public static void enableLogs(boolean enabled) {
    }

    /*
     * b, c, d and e switch animations and other tuning of the original that this stand-in does not
     * have; they change nothing that a caller sees.
     */
    public FlexibleAdapter<T> b(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> c(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> d(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> e(boolean enabled) {
        return this;
    }

    /**
     * Shows the section headers from now on.
     */
    public FlexibleAdapter<T> showAllHeaders() {
        headersShown = true;
        build();
        notifyDataSetChanged();
        return this;
    }

    public void updateDataSet(List<T> items) {
        updateDataSet(items, false);
    }

    /**
     * Replaces the items; animate has no effect here.
     */
    public void updateDataSet(List<T> items, boolean animate) {
        update(items);
        notifyDataSetChanged();
    }

    private void update(List<T> items) {
        this.items = new ArrayList<>(items);
        build();
        if (emptyStateListener != null) {
            emptyStateListener.updateEmptyState(getItemCount());
        }
    }

    /**
     * Lists the items that are not hidden, each section's header (when headers are shown) before
     * its first item.
     */
    @SuppressWarnings("unchecked")
    private void build() {
        shown.clear();
        IHeader section = null;
        for (T item : items) {
            if (item.isHidden()) {
                continue;
            }
            IHeader header = item instanceof ISectionable ? ((ISectionable) item).getHeader() : null;
            if (headersShown && header != null && !header.equals(section) && !header.isHidden()) {
                shown.add((T) header);
            }
            section = header;
            shown.add(item);
        }
    }

    /**
     * The item shown at the position, headers included.
     */
    public T getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException here, whereas
        // FlexibleAdapter's getItem returns null for it.
        return shown.get(position);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (T item : shown) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalArgumentException("No item has view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The payloads are always empty here, since this RecyclerView passes none, while
        // FlexibleAdapter hands on the payloads given to notifyItemChanged.
        shown.get(position).bindViewHolder(this, holder, position, Collections.emptyList());
    }

    /**
     * Sets the selection mode: 0 idle, which clears the selection, 2 multiple selection.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            selected.clear();
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * The selected positions in ascending order.
     */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selected);
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void toggleSelection(int position) {
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyItemChanged(position);
    }

    /**
     * Saves the selection and the mode.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putIntegerArrayList(KEY_SELECTION, new ArrayList<>(selected));
        outState.putInt(KEY_MODE, mode);
    }

    /**
     * Restores what onSaveInstanceState saved.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ArrayList<Integer> positions = savedInstanceState.getIntegerArrayList(KEY_SELECTION);
        if (positions != null) {
            selected.clear();
            selected.addAll(positions);
        }
        mode = savedInstanceState.getInt(KEY_MODE, mode);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        /**
         * True when the click changed the item's selection.
         */
        boolean onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnUpdateListener {
        void updateEmptyState(int size);
    }
}
