/*
 * Represents one epub file as a row inside a header-led section of a FlexibleAdapter list. The
 * adapter calls createViewHolder, which inflates the row layout into an EpubViewHolder.
 * bindViewHolder then fills it with the file name, refreshes the selection markers and asks the
 * adapter's CoverLoader for the cover thumbnail. Two items are equal when their absolute paths
 * match, regardless of which header they belong to.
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
import de.brivivex.epubtool.files.FileListAdapter;
import de.brivivex.epubtool.util.TextJoiner;
import de.brivivex.epubtool.util.VersionCheck;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class EpubItem extends AbstractFlexibleItem implements ISectionable, Serializable {
    private final File file;
    /**
     * Fixed at construction to the file's absolute path and used for equality.
     */
    public String path;
    HeaderItem header;

    public EpubItem(HeaderItem header, File file) {
        this.header = header;
        this.file = file;
        this.path = file.getAbsolutePath();
    }

    public EpubViewHolder createHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // The parent is passed only for layout parameters; RecyclerView attaches the row itself.
        return new EpubViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    public HeaderItem getHeader() {
        return header;
    }

    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    @Override
    public void setHeader(IHeader header) {
        // Only a HeaderItem can be assigned; any other IHeader throws ClassCastException.
        setHeader((HeaderItem) header);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindHolder(adapter, (EpubViewHolder)viewHolder, i, list);
    }

    public void bindHolder(FlexibleAdapter adapter, EpubViewHolder holder, int position, List payloads) {
        holder.filenameView.setText(TextJoiner.join(file.getName()));
        // Holders are recycled, so the markers are reset on every bind, or a row would keep the
        // previous row's selection look.
        holder.toggleActivation();

        ((FileListAdapter)adapter).thumbnails.load(file.getAbsolutePath(), holder.coverView);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_epub_row;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return createHolder(adapter, layoutInflater, viewGroup);
    }

    public class EpubViewHolder extends FlexibleViewHolder {

        private Context context;

        private ImageView coverView;
        private TextView filenameView;
        private ImageView checkedView;
        private View actionModeView;

        private int selectedColor;
        private int normalColor;

        public EpubViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            context = view.getContext();

            coverView = (ImageView) view.findViewById(R.id.epub_cover);
            filenameView = (TextView) view.findViewById(R.id.epub_filename);
            checkedView = (ImageView) view.findViewById(R.id.epub_checked);
            actionModeView = view.findViewById(R.id.action_mode);

            // Resources.getColor with a Theme argument exists from API 23, so older devices use
            // the single-argument form.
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
            // The base class handling runs first, and the marker visibility below is applied after
            // it.
            super.toggleActivation();
            // When mAdapter.getMode() is 0, both markers are hidden; otherwise the action-mode marker
            // is shown and the check mark stays hidden.
            if (mAdapter.getMode() == 0) {
                checkedView.setVisibility(View.INVISIBLE);
                actionModeView.setVisibility(View.INVISIBLE);
            } else {
                checkedView.setVisibility(View.INVISIBLE);
                actionModeView.setVisibility(View.VISIBLE);
            }

            int colorFilter = normalColor;
            // A row for which mAdapter.isSelected(getAdapterPosition()) holds shows the check mark in selectedColor and
            // hides the action-mode marker.
            if (mAdapter.isSelected(getAdapterPosition())) {
                colorFilter = selectedColor;
                checkedView.setVisibility(View.VISIBLE);
                actionModeView.setVisibility(View.INVISIBLE);
            }
            // The tint is set on every bind, so an unselected row goes back to normalColor.
            checkedView.setColorFilter(colorFilter);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // An EpubItem never equals a FolderItem, even when both hold the same path.
        if (o instanceof EpubItem) {
            EpubItem inItem = (EpubItem) o;
            result = this.path.equals(inItem.path);
        }
        return result;
    }
}
