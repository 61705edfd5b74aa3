/*
 * Shows the title and subtitle of one list section, such as the folder or epub group. The title
 * comes from a string resource resolved at bind time, while the subtitle is set by whoever builds
 * the list. Headers are equal when their title resource ids match, so two headers built by
 * separate refreshes compare equal whatever their subtitles say.
 */
package de.brivivex.epubtool.items;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brivivex.epubtool.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;
import java.util.List;

public class HeaderItem extends AbstractHeaderItem implements Serializable {

    public int titleResId;
    public String title;
    public String subtitle;

    public HeaderItem(int titleResId) {
        this.titleResId = titleResId;
        // Marks the header as shown rather than hidden.
        setHidden(false);
    }

    public HeaderViewHolder createHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindHolder(adapter, (HeaderViewHolder)viewHolder, i, list);
    }

    public void bindHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        // A titleResId of 0 means no resource, and any title already in the field is kept.
        if (titleResId != 0) {
            title = holder.getContentView().getContext().getString(titleResId);
        }
        // With a non-empty payload the title text is not reset, only logged. The subtitle below is
        // set either way.
        if (payloads.size() > 0) {
            Log.i(getClass().getSimpleName(), "Payload " + payloads);
        } else {
            holder.titleView.setText(title);
        }

        holder.subtitleView.setText(subtitle);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return createHolder(adapter, layoutInflater, viewGroup);
    }

    public static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView titleView;
        public TextView subtitleView;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof HeaderItem) {
            HeaderItem inItem = (HeaderItem) o;
            // Only the resource id counts, so "(2)" and "(5)" headers with the same id are equal.
            result = (this.titleResId == inItem.titleResId);
        }
        return result;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_header_row;
    }
}
