/*
 * Represents one directory as a row under its section header in a FlexibleAdapter list. The
 * adapter creates a FolderViewHolder from the folder row layout, and binding sets the folder name
 * and refreshes the selection look. While the row is selected, the folder logo and check mark
 * trade places. Two items are equal when their absolute paths match.
 */
package de.brivivex.epubtool.items;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.util.VersionCheck;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class FolderItem extends AbstractFlexibleItem implements ISectionable, Serializable {
    private final File file;
    public String path;
    HeaderItem header;

    public FolderItem(HeaderItem header, File file) {
        // The argument's static type is HeaderItem, so this calls the plain setter rather than the
        // casting IHeader overload.
        setHeader(header);
        this.file = file;
        this.path = file.getAbsolutePath();
    }

    public FolderViewHolder createHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new FolderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    public HeaderItem getHeader() {
        return header;
    }

    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    @Override
    public void setHeader(IHeader header) {
        // Any IHeader that is not a HeaderItem throws ClassCastException here.
        setHeader((HeaderItem)header);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int i, List list) {
        // The holder is assumed to be the FolderViewHolder that createViewHolder made for this
        // layout.
        bindHolder(adapter, (FolderViewHolder)viewHolder, i, list);
    }

    public class FolderViewHolder extends FlexibleViewHolder implements View.OnClickListener {

        public Context context;

        public ImageView logoView;
        private View actionModeView;
        public TextView nameView;
        public ImageView checkedView;

        private int selectedColor;
        private int normalColor;


        public FolderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            context = view.getContext();

            logoView = (ImageView) view.findViewById(R.id.logo);
            checkedView = (ImageView) view.findViewById(R.id.folder_checked);
            actionModeView = view.findViewById(R.id.action_mode);
            nameView = (TextView) view.findViewById(R.id.folder_name);

            // The Theme-taking getColor exists from API 23; earlier releases need the
            // single-argument call.
            if (VersionCheck.isMarshmallowOrLater()) {
                selectedColor = context.getResources().getColor(R.color.material_color_blue_A400, null);
            } else {
                selectedColor = context.getResources().getColor(R.color.material_color_blue_A400);
            }

            if (VersionCheck.isMarshmallowOrLater()) {
                normalColor = context.getResources().getColor(R.color.material_color_blue_grey_100, null);
            } else {
                normalColor = context.getResources().getColor(R.color.material_color_blue_grey_100);
            }
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            return super.onLongClick(view);
        }

        @Override
        protected void toggleActivation() {
            // The base activation runs before the visibility changes below.
            super.toggleActivation();
            // When mAdapter.getMode() is 0, both markers are hidden. Otherwise only the action-mode
            // marker is made visible, and the check mark is settled below.
            if (mAdapter.getMode() == 0) {
                checkedView.setVisibility(View.INVISIBLE);
                actionModeView.setVisibility(View.INVISIBLE);
            } else {
                // The check mark is left for the selection branch below, which always sets it.
                actionModeView.setVisibility(View.VISIBLE);
            }

            // For example, with mode non-zero and the row selected, the logo and action marker are
            // hidden and the check shows in selectedColor. With mode 0 and the row unselected,
            // only the logo shows.
            int colorFilter = normalColor;
            // For a row where mAdapter.isSelected(getAdapterPosition()) holds, the check mark replaces the folder logo and
            // is tinted selectedColor. Every other row shows the logo and hides the check mark.
            if (mAdapter.isSelected(getAdapterPosition())) {
                colorFilter = selectedColor;
                actionModeView.setVisibility(View.INVISIBLE);
                logoView.setVisibility(View.INVISIBLE);
                checkedView.setVisibility(View.VISIBLE);
            } else {
                logoView.setVisibility(View.VISIBLE);
                checkedView.setVisibility(View.INVISIBLE);
            }

            // The tint is applied on every pass, so a deselected row goes back to normalColor.
            checkedView.setColorFilter(colorFilter);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof FolderItem) {
            FolderItem inItem = (FolderItem) o;
            result = this.path.equals(inItem.path);
        }
        return result;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_folder_row;
    }

    public void bindHolder(FlexibleAdapter adapter, FolderViewHolder holder, int position, List payloads) {
        holder.nameView.setText(file.getName());
        // Called on each bind because recycled holders may still carry another row's markers.
        holder.toggleActivation();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return createHolder(adapter, layoutInflater, viewGroup);
    }
}
