/*
 * Shelf list adapter. setBooks hands it the BookEntry rows, onCreateViewHolder inflates shelf_item
 * rows, and bindItem fills in title, author, subject, cover, page info and the new badge. How a
 * row is styled depends on the selected position from KeyNavigableAdapter and on each book's
 * lastLocation and progress. Taps, long presses and the popup icon report the holder's current
 * adapter position to the LibraryFragment.BookClickListener. removeBook and sort change the shared
 * list and notify RecyclerView.
 */
package de.brivivex.epubtool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.reader.model.BookEntry;
import de.brivivex.epubtool.EpubToolApplication;
import de.brivivex.epubtool.R;
import de.brivivex.epubtool.editor.LibraryFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a list of books.
 */
public class BooksAdapter extends KeyNavigableAdapter {

    /**
     * Receives row taps and long presses, always with the position the row has at the time of the
     * click.
     */
    private LibraryFragment.BookClickListener listener;
    /**
     * Used to resolve colors and to reach the application's cover loader.
     */
    protected final Context context;
    /**
     * The list given to setBooks is stored by reference, and sort and removeBook change
     * that same list. It must not be null, because getItemCount reads its size.
     */
    private List<BookEntry> items = new ArrayList<BookEntry>();

    public BooksAdapter(Context context, LibraryFragment.BookClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds a row's views, looked up once per inflated row. onCreateContextMenu adds the Edit and
     * Delete items whenever the row's context menu is built.
     */
    static class ShelfViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView titleView;
        TextView authorView;
        TextView subjectView;
        TextView pageInfoView;
        TextView newBookView;
        ImageView coverView;
        ImageView popupView;

        /**
         * All lookups use ids from shelf_item. A layout missing one of them leaves that field
         * null, and binding that row then throws.
         */
        ShelfViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.shelf_item_title);
            authorView = (TextView) view.findViewById(R.id.shelf_item_author);
            subjectView = (TextView) view.findViewById(R.id.shelf_item_subject);
            coverView = (ImageView) view.findViewById(R.id.shelf_item_cover_image);
            popupView = (ImageView) view.findViewById(R.id.shelf_item_popup);
            pageInfoView = (TextView) view.findViewById(R.id.shelf_item_pageInfo);
            newBookView = (TextView) view.findViewById(R.id.shelf_item_new_book);
        }

        /**
         * Every context menu click is consumed. Ids 1 and 2 are the ones given to the Edit and
         * Delete items below.
         */
        private final MenuItem.OnMenuItemClickListener menuClickListener = new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        break;
                    case 2:
                        break;
                }
                return true;
            }
        };

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The item ids match the cases in menuClickListener, and the order arguments put Edit
            // before Delete.
            MenuItem edit = menu.add(Menu.NONE, 1, 1, "Edit");
            MenuItem delete = menu.add(Menu.NONE, 2, 2, "Delete");

            edit.setOnMenuItemClickListener(menuClickListener);
            delete.setOnMenuItemClickListener(menuClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Size of the list last given to setBooks, or 0 for the initial empty list.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same shelf layout.
        return createShelfViewHolder(parent, viewType);
    }

    public ShelfViewHolder createShelfViewHolder(final ViewGroup parent, final int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself while the parent's layout
        // params still apply.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_item, parent, false);
        return new ShelfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
        // The cast holds as long as onCreateViewHolder returns ShelfViewHolder.
        bindItem((ShelfViewHolder) h, position);
    }

    /**
     * Fills one row. pos must be a valid index into items, or items.get throws.
     */
    public void bindItem(final ShelfViewHolder h, final int pos) {
        // Only the row at getSelectedPosition is drawn selected. That row also gets a white popup
        // icon and white page info.
        final boolean active = pos == getSelectedPosition();

        // Sets the view's selected state, which state-dependent backgrounds react to.
        h.itemView.setSelected(active);
        BookEntry item = items.get(pos);

        // An empty lastLocation marks a book that was never opened. It shows the new badge here
        // and red bold page text below.
        if (item.lastLocation.length() > 0) {
            h.newBookView.setVisibility(View.GONE);
        } else {
            h.newBookView.setVisibility(View.VISIBLE);
        }
        // The appended newline makes the title end with a line break, e.g. "Emma" is shown as
        // "Emma\n".
        String title = item.title + "\n";
        h.titleView.setText(title);
        h.authorView.setText(item.author);
        h.subjectView.setText(item.subject);

        ((EpubToolApplication) context.getApplicationContext()).coverLoader.load(items.get(pos).filePath, h.coverView);

        // White for the selected row, otherwise the text_black87 color. The page info starts with
        // the same color, and the checks below change it.
        int menuColor;
        if (active) {
            menuColor = Color.WHITE;
        } else {
            menuColor = ContextCompat.getColor(context, R.color.text_black87);
        }
        h.popupView.setColorFilter(menuColor);
        int infoColor = menuColor;

        boolean bold = false;
        // Finished books are bold. Unselected ones also use the seek_thumb color, while a selected
        // one stays white.
        if (item.progress == 100) {
            if (active) {
                bold = true;
            } else {
                infoColor = ContextCompat.getColor(context, R.color.seek_thumb);
                bold = true;
            }
        }
        // This check runs after the progress check, so an unopened book is always red and bold,
        // even at progress 100.
        if (item.lastLocation.length() <= 0) {
            infoColor = ContextCompat.getColor(context, R.color.material_color_red_A700);
            bold = true;
        }

        // Color and weight are applied before the text is set, so they also hold for the new-book
        // label set below.
        h.pageInfoView.setTextColor(infoColor);
        h.pageInfoView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        if (item.paginated) {
            // Negative page values are shown as 0, e.g. currentPage -1 and pageCount 250 give
            // "0/250". Unpaginated books show progress instead, e.g. 42 as "42%".
            int currentPage = item.currentPage >= 0 ? item.currentPage : 0;
            int pageCount = item.pageCount >= 0 ? item.pageCount : 0;
            // Locale.getDefault formats the numbers for the user's locale.
            h.pageInfoView.setText(String.format(Locale.getDefault(), "%d/%d", currentPage, pageCount));
        } else {
            h.pageInfoView.setText(String.format(Locale.getDefault(), "%d%%", item.progress));
        }
        // For unopened books this replaces the page text set just above.
        if (item.lastLocation.length() <= 0) {
            h.pageInfoView.setText(R.string.shelf_item_new);
        }

        // A tap on the popup icon is reported as a long click for the row's current position, which
        // a removal above it changes without binding it again.
        h.popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onBookLongClick(v, h.getAdapterPosition());
            }
        });

        // Row taps go to onBookClick. getAdapterPosition can be NO_POSITION (-1) while the row is
        // being removed or the data awaits layout.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onBookClick(v, h.getAdapterPosition());
            }
        });
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                listener.onBookLongClick(v, h.getAdapterPosition());
                // Returning true consumes the long press, so no tap is reported when the finger
                // lifts.
                return true;
            }
        });
        // Each row gets a distinct transition name, e.g. position 3 gives "3_image".
        ViewCompat.setTransitionName(h.coverView, pos + "_image");
    }

    /**
     * Removes one row and animates only that removal. Later rows shift up by one, e.g. removing 2
     * from 5 rows leaves positions 0 to 3.
     */
    public void removeBook(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        items.remove(position);
        // Only the removal is announced, so the other rows are not bound again. Their click
        // handlers still report correct positions because they call getAdapterPosition at click
        // time.
        notifyItemRemoved(position);
    }

    /**
     * Does nothing when comp is null or sort is false. Otherwise it sorts in place, which reorders
     * the caller's list given to setBooks.
     */
    public void sort(Comparator<BookEntry> comp, boolean sort) {
        if (items != null && comp != null) {
            if(sort) {
                Collections.sort(items, comp);
                // The whole list is rebound, since any row may have moved.
                notifyDataSetChanged();
            }
        }
    }

    public void setBooks(List<BookEntry> items) {
        // Every row is rebound after the swap, and no item animations run.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Reads from the same list the rows show, so a position from the click listener maps to the
     * book on screen. A NO_POSITION of -1 throws IndexOutOfBoundsException.
     */
    public BookEntry getBook(int pos) {
        return items.get(pos);
    }

}
