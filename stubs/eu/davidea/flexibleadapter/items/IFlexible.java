/*
 * Stand-in for FlexibleAdapter's item interface: an item gives its layout, which is also its view
 * type, creates a view holder for it and binds itself to one.
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public interface IFlexible {
    int getLayoutRes();

    RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);

    /**
     * A hidden item is left out of the list.
     */
    boolean isHidden();
}
