/*
 * Stand-in for FlexibleAdapter's view holder: it registers itself for clicks and long clicks on its
 * item view and hands them to the adapter's listeners.
 */
package eu.davidea.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class b extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    protected final FlexibleAdapter s;

    public b(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /**
     * stickyHeader marks a header holder; headers here scroll with the list, so it changes nothing.
     */
    public b(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        s = adapter;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    /**
     * The view that shows the item.
     */
    public View z() {
        return itemView;
    }

    /**
     * Shows the item view as activated while its position is selected.
     */
    protected void y() {
        itemView.setActivated(s.o(getAdapterPosition()));
    }

    @Override
    public void onClick(View view) {
        if (s.clickListener != null && s.clickListener.onItemClick(getAdapterPosition())) {
            y();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (s.longClickListener == null) {
            return false;
        }
        s.longClickListener.onItemLongClick(getAdapterPosition());
        y();
        return true;
    }
}
