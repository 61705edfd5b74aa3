/*
 * Stand-in for FlexibleAdapter's view holder: it registers itself for clicks and long clicks on its
 * item view and hands them to the adapter's listeners.
 */
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /**
     * stickyHeader marks a header holder; headers here scroll with the list, so it changes nothing.
     */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        mAdapter = adapter;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    /**
     * The view that shows the item.
     */
    public View getContentView() {
        // Always itemView, as the sticky-header flag is ignored; in FlexibleAdapter a sticky
        // header's holder can return a separate content view.
        return itemView;
    }

    /**
     * Shows the item view as activated while its position is selected.
     */
    protected void toggleActivation() {
        itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));
    }

    @Override
    public void onClick(View view) {
        if (mAdapter.clickListener != null && mAdapter.clickListener.onItemClick(getAdapterPosition())) {
            toggleActivation();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mAdapter.longClickListener == null) {
            return false;
        }
        mAdapter.longClickListener.onItemLongClick(getAdapterPosition());
        toggleActivation();
        return true;
    }
}
