/*
 * Shows the book library as a grid backed by a BookDatabase, with a sliding panel for choosing the
 * sort and for filtering by author, subject or publisher, plus a toolbar search. onActivityCreated
 * binds the views, wires the books adapter and the sort spinner, then calls reloadFilterList,
 * which builds the filter values and posts the first filterBooks call. The callbacks share
 * sortType, filterType, filterPosition, selectedFilter and searchQuery, and filterBooks turns them
 * into one database query whose result replaces the adapter's books. onResume recomputes the grid,
 * restores the selections and reapplies the current filter. A long press opens a popup for
 * reading, info, metadata editing or deleting a book.
 */
package de.brivivex.epubtool.editor;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.reader.model.BookEntry;
import de.brivivex.epubtool.EditMetadataActivity;
import de.brivivex.epubtool.R;
import de.brivivex.epubtool.adapter.BooksAdapter;
import de.brivivex.epubtool.adapter.FilterAdapter;
import de.brivivex.epubtool.dialog.BookInfoDialog;
import de.brivivex.epubtool.skyReader.BookDatabase;
import de.brivivex.epubtool.skyReader.BookViewActivity;
import de.brivivex.epubtool.util.MenuUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class LibraryFragment extends LayoutFragment {
    public final String tag = LibraryFragment.class.getSimpleName();
    /**
     * Created in onCreate and used by every query, by building the filter lists and by the five
     * deletes of the popup's delete action.
     */
    private BookDatabase bookDatabase;

    private RecyclerView booksList;
    private BooksAdapter booksAdapter;
    private AppCompatSpinner sortSpinner;

    /**
     * Column count last given to the grid. It starts at 0 and computeSpanCount never returns less
     * than 2, so the first updateGridLayout always installs a layout manager.
     */
    private int spanCount;

    /**
     * Flipped by the sort order button; sortBooks reads it to choose between the paired
     * comparators.
     */
    private boolean sortAscending = true;
    private ViewGroup sortAndFilterPanel;
    private ImageButton backgroundButton;
    private ImageButton closeButton;
    private LinearLayout emptyView;
    private ListView filterList;
    private FilterAdapter filterAdapter;
    private SearchView filterSearch;
    private Spinner filterSpinner;
    /**
     * After loadFilterLists each of these three lists holds filter_show_all at index 0, the
     * matching "without" entry at index 1, then the sorted values from the database.
     */
    private List<String> subjectFilters;
    private List<String> authorFilters;
    private List<String> publisherFilters;
    /**
     * Mirrors the panel state so that expanding the toolbar search can close an open panel.
     */
    private boolean filterPanelVisible;
    private TextView bookCountView;

    /**
     * Value of the checked filter row. filterBooks falls back to it when the search text is empty.
     */
    private String selectedFilter;
    /**
     * Current toolbar search text. It is written by the search callbacks, cleared to "" when the
     * filter resets to show all, and saved under "search" in onSaveInstanceState.
     */
    private String searchQuery;
    /**
     * Index into sortTypes_array (0 publisher, 1 title, 2 author, 3 date, following sortBooks). It
     * is also passed to every database query and restored from "sort" in onCreate.
     */
    private int sortType = 3;
    /**
     * 0 authors, 1 subjects, 2 publishers; reloadFilterList uses it to choose the filter list.
     */
    private int filterType = 0;
    /**
     * Checked row of the filter list. Row 0 is show all and row 1 is the "without" entry.
     */
    private int filterPosition = 0;
    /**
     * File path of the book last opened through openBook; clearPendingOpen compares it with the
     * adapter's selected entry.
     */
    private String pendingOpenPath = null;

    /**
     * Creates the books adapter. It must run after booksList is bound and before anything calls
     * sortBooks or filterBooks, because both use booksAdapter.
     */
    private void setupBooksList() {
        booksList.setClickable(true);
        booksList.setFocusable(true);
        booksList.setFocusableInTouchMode(true);
        booksList.setHasFixedSize(true);
        // Both a tap and a long press first mark the position as selected in the adapter. A tap
        // then opens the book; a long press shows its popup.
        booksAdapter = new BooksAdapter(getActivity(), new BookClickListener() {
            @Override
            public void onBookClick(View view, int position) {
                booksAdapter.selectPosition(position);
                openBook(position);
            }

            @Override
            public void onBookLongClick(View view, int position) {
                booksAdapter.selectPosition(position);
                showBookPopup(view, position);
            }
        });
        booksList.setAdapter(booksAdapter);
    }

    /**
     * Inflates the menu resource into a MenuBuilder and wraps it in a MenuPopupHelper anchored to
     * the given view, with icons forced on. The caller must still call show(), and menu clicks go
     * to the given callback.
     */
    private MenuPopupHelper createBookPopup(int popupMenuRes, View view, final BookEntry bookEntry, MenuBuilder.Callback callback) {
        FragmentActivity activity = (FragmentActivity) getActivity();
        MenuBuilder menuBuilder = new MenuBuilder(activity);
        MenuInflater inflater = new MenuInflater(activity);
        inflater.inflate(popupMenuRes, menuBuilder);

        menuBuilder.setCallback(callback);
        MenuPopupHelper menuHelper = new MenuPopupHelper(activity, menuBuilder);
        menuHelper.setForceShowIcon(true);
        menuHelper.setAnchorView(view);

        boolean menuItemEnabled = true;
        int menuIconColor = R.color.material_color_grey_600;
        // The file is checked once, when the popup is built. A file that appears or disappears
        // while the popup is open does not change the items.
        boolean fileExists = new File(bookEntry.filePath).exists();

        // Without the book file only the delete entry stays usable
        if (!fileExists) {
            menuIconColor = R.color.material_color_grey_300;
            menuItemEnabled = false;
        }

        // Delete stays enabled with the dark tint in every case. Every other item follows the file
        // check, so for a missing file it is disabled and drawn with the lighter grey.
        for (MenuItemImpl menuItem : menuBuilder.getVisibleItems()) {

            boolean deleteMenuItem = menuItem.getItemId() == R.id.menu_booksLibraryPopupDelete;

            menuItem.setEnabled(deleteMenuItem || menuItemEnabled);
            MenuUtils.tintIcon(activity, menuItem, deleteMenuItem ? R.color.material_color_grey_600 : menuIconColor);
        }

        return menuHelper;
    }

    /**
     * Splits each database string on splitChar and trims the pieces. It keeps each trimmed value
     * once and returns them in natural String order, where uppercase sorts before lowercase.
     * Example with "&": "Smith & Doe" and "Doe" give "Smith ", " Doe" and "Doe", which trim to
     * Smith, Doe and Doe; the second Doe is skipped and the result is [Doe, Smith].
     */
    private List<String> splitValues(ArrayList<String> dbList, String splitChar) {
        List<String> retList = new ArrayList<>();
        for (String value : dbList) {
            List<String> tagsList = new ArrayList<>();
            Collections.addAll(tagsList, value.split(splitChar));
            for (String tag : tagsList) {
                // The empty check looks at the untrimmed piece, while the duplicate check and the
                // stored value use the trimmed one.
                if (!tag.isEmpty() && !retList.contains(tag.trim())) {
                    retList.add(tag.trim());
                }
            }
        }
        Collections.sort(retList);
        return retList;
    }

    /**
     * With reload true it re-reads the lists from the database and clears the filter search. With
     * reload false it reuses the cached lists, as the filter type spinner does.
     */
    private void reloadFilterList(boolean reload) {
        if (reload) {
            loadFilterLists();
            filterSearch.setQuery("", false);
        }

        List<String> filterList = new ArrayList<>();

        // A filterType outside 0 to 2 leaves the empty list, so the panel shows no rows.
        if (filterType == 0) {
            filterList = authorFilters;
        } else if (filterType == 1) {
            filterList = subjectFilters;
        } else if (filterType == 2) {
            filterList = publisherFilters;
        }

        filterAdapter = new FilterAdapter(getActivity(), filterList);
        this.filterList.setAdapter(filterAdapter);

        // A row tap stores the value and its index, filters the books and slides the panel away.
        // The panel is open while the user taps, so the toggle hides it.
        this.filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFilter = filterAdapter.getValue(position);
                filterPosition = position;
                filterBooks(selectedFilter);
                toggleFilterPanel();
            }
        });
        this.filterList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A saved row beyond the end of the new list, or row 0, falls back to show all and clears
        // the search text. Example: row 5 was checked under authors and the publisher list has 4
        // rows, so the filter returns to show all.
        if (filterPosition >= filterAdapter.getCount() || filterPosition == 0) {
            filterPosition = 0;
            selectedFilter = getString(R.string.filter_show_all);
            searchQuery = "";
        }
        // Posted so that it runs after the ListView has taken the new adapter. The row is checked,
        // scrolled to and read back as selectedFilter before the books are filtered.
        this.filterList.post(new Runnable() {
            public void run() {
                LibraryFragment.this.filterList.setItemChecked(filterPosition, true);
                LibraryFragment.this.filterList.setSelection(filterPosition);
                selectedFilter = filterAdapter.getValue(filterPosition);
                filterBooks(selectedFilter);
            }
        });
    }

    /**
     * Re-reads the filter values from the database. The checked row is kept unless the new list is
     * too short for it.
     */
    private void resetFilters() {
        reloadFilterList(true);
    }

    /**
     * Puts sortType and filterType back into the spinners, which can fire their selection
     * listeners. A checked row above 1, meaning a real value rather than show all or "without",
     * becomes the search text, so the applyCurrentFilter that onResume calls next uses it.
     */
    private void restoreSelections() {
        if (sortSpinner != null) {
            sortSpinner.setSelection(sortType, true);
        }
        if (filterSpinner != null) {
            filterSpinner.setSelection(filterType, true);
        }

        filterList.setSelection(filterPosition);
        if (filterPosition > 1) {
            searchQuery = selectedFilter;
        }
    }

    /**
     * Slides the panel horizontally by one parent width: hiding moves it from 0 to 1.0 (off to the
     * right) and showing moves it from 1.0 to 0. The visibility of the panel and of the background
     * button changes at once, without waiting for the slide.
     */
    private void toggleFilterPanel() {
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        int visible;
        TranslateAnimation translateAnimation;

        // The panel's current visibility decides the direction, so each call reverses the previous
        // one.
        if (sortAndFilterPanel.getVisibility() == View.VISIBLE) {
            visible = View.INVISIBLE;
            translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
            filterPanelVisible = false;
        } else {
            visible = View.VISIBLE;
            translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
            filterPanelVisible = true;
        }

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the slide the finished animations are cleared from the panel and
                // the background button, which drops the position kept by setFillAfter.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sortAndFilterPanel.clearAnimation();
                        backgroundButton.clearAnimation();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        translateAnimation.setDuration(shortAnimationDuration);
        // Keeps the end position until the listener clears it.
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        sortAndFilterPanel.startAnimation(translateAnimation);

        sortAndFilterPanel.setVisibility(visible);
        backgroundButton.setVisibility(visible);
    }

    // Resets the adapter's selected position once the last opened book is no longer the selected entry
    private void clearPendingOpen() {
        // Acts only under date sort and only after openBook recorded a path. Once the entry at the
        // adapter's selected position is no longer that book, or there is none, the selection
        // returns to 0 and the path is forgotten.
        if (pendingOpenPath == null || sortType != 3 || booksAdapter == null) {
            return;
        }
        // Example: a book at position 4 was opened and a new filter leaves 3 books, so 4 >= 3 and
        // the selection goes back to 0.
        int position = booksAdapter.getSelectedPosition();
        if (position >= booksAdapter.getItemCount() || !Objects.equals(booksAdapter.getBook(position).filePath, pendingOpenPath)) {
            booksAdapter.setSelectedPosition(0);
            booksAdapter.notifyDataSetChanged();
            pendingOpenPath = null;
        }
    }

    /**
     * Runs after every filter and after a delete. It does nothing until the count view and the
     * adapter exist.
     */
    private void updateBookCount() {
        if (bookCountView == null || booksAdapter == null) {
            return;
        }
        int count = booksAdapter.getItemCount();
        String text;

        // Chooses one of three strings by count; only the many-books string gets the number filled
        // in. The empty view is shown only at zero.
        if (count == 0) {
            text = getString(R.string.library_count_no_books);
        } else if (count == 1) {
            text = getString(R.string.library_count_one);
        } else {
            text = getString(R.string.library_count_many, count);
        }
        bookCountView.setText(text);
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called from onResume and onConfigurationChanged.
     */
    private void relayoutBooks() {
        updateGridLayout();
    }

    /**
     * Replaces the layout manager only when the column count changes, then centers the grid by
     * splitting the free width into equal side padding. Example: width 1080, item width 300 and 3
     * columns give (1080 - 900) / 2 = 90 pixels on each side.
     */
    private void updateGridLayout() {
        int spanCount = computeSpanCount();
        if (this.spanCount != spanCount) {
            booksList.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            // Same resource as in computeSpanCount, but getDimension is truncated by the cast
            // while getDimensionPixelSize rounds, so the two values can differ by one pixel.
            int itemWidth = (int) getResources().getDimension(R.dimen.max_shelf_item_width);
            int gridWidth = getScreenWidth();
            int padding = (gridWidth - itemWidth * spanCount) / 2;
            booksList.setPadding(padding, 0, padding, 0);
            this.spanCount = spanCount;
        }
    }

    /**
     * Fits whole cells into the screen width minus a margin on both sides, with at least two
     * columns. Example: 1080 pixels, a 16 pixel margin and 300 pixel cells give (1080 - 32) / 300
     * = 3. It also passes the count to the adapter as its step.
     */
    private int computeSpanCount() {
        int screenWidth = getScreenWidth();
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int cellSize = getResources().getDimensionPixelSize(R.dimen.max_shelf_item_width);
        int columnCount = (screenWidth - 2 * padding) / cellSize;
        if (columnCount < 2) {
            columnCount = 2;
        }
        if (booksAdapter != null) {
            booksAdapter.setStep(columnCount);
        }
        return columnCount;
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Flips the direction, swaps the button icon and sorts again by the sort spinner's current
     * row.
     */
    private void toggleSortOrder() {
        sortAscending = !sortAscending;
        int icon = sortAscending ? R.drawable.ic_sort_asc : R.drawable.ic_sort_desc;
        sortOrderButton.setImageResource(icon);
        int position = sortSpinner.getSelectedItemPosition();
        sortBooks(position);
    }

    /**
     * Subjects are split on commas, authors and publishers on "&". Each "without" entry is
     * inserted at index 0 first and show all is inserted at index 0 after it, so show all ends up
     * at row 0 and "without" at row 1, as reloadFilterList and restoreSelections expect.
     */
    private void loadFilterLists() {

        subjectFilters = splitValues(bookDatabase.getSubjects(), ",");
        subjectFilters.add(0, getString(R.string.filter_without_subjects));
        authorFilters = splitValues(bookDatabase.getAuthors(), "&");
        authorFilters.add(0, getString(R.string.filter_without_authors));
        publisherFilters = splitValues(bookDatabase.getPublishers(), "&");
        publisherFilters.add(0, getString(R.string.filter_without_publisher));

        subjectFilters.add(0, getString(R.string.filter_show_all));
        authorFilters.add(0, getString(R.string.filter_show_all));
        publisherFilters.add(0, getString(R.string.filter_show_all));

    }

    /**
     * Gives the fragment an empty arguments bundle.
     */
    public static LibraryFragment newInstance() {
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Chooses a comparator from the sort index and the direction, then hands it to the adapter.
     */
    private void sortBooks(int type) {
        Comparator comparator;
        switch (type) {
            case 0:
                comparator = sortAscending
                        ? new PublisherAscComparator()
                        : new PublisherDescComparator();
                break;
            case 1:
                comparator = sortAscending
                        ? new TitleAscComparator()
                        : new TitleDescComparator();
                break;
            case 2:
                comparator = sortAscending
                        ? new AuthorAscComparator()
                        : new AuthorDescComparator();
                break;
            // For date sort, ascending uses DateDescComparator (later date first) and descending
            // uses DateAscComparator.
            case 3:
                comparator = sortAscending
                        ? new DateDescComparator()
                        : new DateAscComparator();
                break;
            // Any index beyond 3 uses DateAscComparator whatever the direction.
            default:
                comparator = new DateAscComparator();
        }
        booksAdapter.sort(comparator, true);
    }

    /**
     * Connects the sort spinner and also hides the background button and makes the close button
     * toggle the panel. It needs booksAdapter, backgroundButton and closeButton to exist already.
     */
    public void setupSortSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sortTypes_array, R.layout.library_spinner_title);
        adapter.setDropDownViewResource(R.layout.language_spinner);
        sortSpinner.setAdapter(adapter);
        // Each choice is stored in sortType, so later database queries use the same order, and the
        // books are sorted in place.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sortType = pos;
                sortBooks(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies the sortType restored in onCreate, or the default 3.
        sortSpinner.setSelection(sortType, true);
        backgroundButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterPanel();
            }
        });
    }

    /**
     * Bound in onActivityCreated; toggleSortOrder swaps its icon.
     */
    private ImageButton sortOrderButton;

    @Override
    public int getLayoutId() {
        return R.layout.shelf;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 1000 stop here; all other codes go to the superclass.
        if (requestCode != 1000) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any views exist, because onActivityCreated reads the filter lists from
        // it.
        bookDatabase = new BookDatabase(getActivity());
        // The sort saved by onSaveInstanceState comes back after the process was ended.
        if (savedInstanceState != null) {
            sortType = savedInstanceState.getInt("sort", sortType);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_search);
        android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) item.getActionView();
        boolean restoreSearch = searchQuery != null && searchQuery.length() != 0;

        if (restoreSearch) {
            searchView.setQuery(searchQuery, false /*submit*/);
            searchView.setIconified(false);

        } else {
            searchView.setIconified(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.book_libray_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);

        // The search view is stretched to full width. Expanding it closes the filter panel if that
        // is open.
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(myActionMenuItem);

        if (searchView != null) {
            searchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (filterPanelVisible) {
                        toggleFilterPanel();
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }
            });

            searchView.setQueryHint(getResources().getString(R.string.bookview_search_title_author_hint));

            // Detect search text changes
            searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Submit and each text change both store the text and filter the books at
                    // once. Submit returns true to mark the event handled; text change returns
                    // false.
                    searchQuery = newText;
                    filterBooks(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    searchQuery = text;

                    filterBooks(text);
                    return false;
                }
            });

            searchView.setOnCloseListener(new android.support.v7.widget.SearchView.OnCloseListener() {
                public boolean onClose() {
                    // Clearing searchQuery makes filterBooks fall back to the checked filter
                    // value.
                    searchQuery = "";
                    applyCurrentFilter();
                    return false;
                }
            });
        }
    }

    /**
     * Lets the books adapter report taps and long presses by adapter position.
     */
    public interface BookClickListener {
        void onBookClick(View view, int position);

        void onBookLongClick(View view, int position);
    }

    /**
     * Shows the item popup for the book at the position. The BookEntry is read once, so each
     * action works on that entry.
     */
    public void showBookPopup(View view, final int position) {
        BookEntry bookEntry = booksAdapter.getBook(position);
        createBookPopup(R.menu.book_library_item_popup, view, bookEntry, new MenuBuilder.Callback() {
            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }

            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                boolean ret = true;
                switch (item.getItemId()) {
                    case R.id.menu_booksLibraryPopupRead:
                        openBook(position);
                        booksAdapter.notifyItemChanged(position);
                        break;
                    case R.id.menu_booksLibraryPopupRead_with_other:
                        // Looks up the launch intent of one fixed package. If that app is not
                        // installed, a toast is shown instead.
                        PackageManager pm = getActivity().getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage("com.google.android.apps.books");
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Google Books is NOT Installed", Toast.LENGTH_SHORT).show();
                        }
                        booksAdapter.notifyItemChanged(position);
                        break;
                    case R.id.menu_booksLibraryPopupInfo:
                        // Uses the platform FragmentManager and shows the info dialog for the
                        // book's file path.
                        FragmentManager fm = getFragmentManager();
                        BookInfoDialog.newInstance(bookEntry.filePath).show(fm, "Book_Info_Dialog");
                        booksAdapter.notifyItemChanged(position);
                        break;
                    case R.id.menu_booksLibraryPopupEdit:
                        // Passes the file path and file name as extras to EditMetadataActivity.
                        Intent metaDataIntent = new Intent(getActivity(), EditMetadataActivity.class);
                        metaDataIntent.putExtra("EPUB_FILEPATH", bookEntry.filePath);
                        metaDataIntent.putExtra("EPUB_FILENAME", bookEntry.fileName);
                        startActivity(metaDataIntent);
                        booksAdapter.notifyItemChanged(position);
                        break;
                    case R.id.menu_booksLibraryPopupDelete:
                        // Deletes the book's rows in five database calls keyed by bookCode,
                        // removes it from the adapter and updates the count. The file itself is
                        // not touched here.
                        bookDatabase.deleteBook(bookEntry.bookCode);
                        bookDatabase.deleteBookmarks(bookEntry.bookCode);
                        bookDatabase.deleteHighlights(bookEntry.bookCode);
                        bookDatabase.deletePagings(bookEntry.bookCode);
                        bookDatabase.deleteSettings(bookEntry.bookCode);
                        booksAdapter.removeBook(position);
                        updateBookCount();
                        booksAdapter.notifyItemChanged(position);
                        break;
                    default:
                        // Unknown ids return false so the menu reports them as unhandled.
                        ret = false;
                }
                return ret;
            }
        }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.open_filter:
                toggleFilterPanel();
                break;
            default:
                ret = false;
        }
        return ret;
    }

    /**
     * Builds one database query from the typed text, the checked filter value and the filter
     * spinner. Both newText and selectedFilter are dereferenced, so neither may be null.
     */
    public void filterBooks(final String newText) {
        String query = newText;
        int selectedType = filterSpinner.getSelectedItemPosition();
        // Example: no text typed and author "Doe" checked, so the query becomes "Doe".
        if (query.isEmpty() && !selectedFilter.isEmpty()) {
            query = selectedFilter;
        }
        // A text search runs when there is no query, when the query is show all, or when the
        // checked filter is show all. Example: with show all checked, typing "tol" calls
        // searchBooks(sortType, "tol"). The show all string itself is sent as "".
        if (query.isEmpty() || query.equalsIgnoreCase(getString(R.string.filter_show_all)) || selectedFilter.equalsIgnoreCase(getString(R.string.filter_show_all))) {
            booksAdapter.setBooks(bookDatabase.searchBooks(sortType, query.equalsIgnoreCase(getString(R.string.filter_show_all)) ? "" : query));
        } else {
            // A "without" value becomes an empty query for the type-specific fetch. Typed text
            // also goes to that fetch when a specific value is checked.
            if (query.equalsIgnoreCase(getString(R.string.filter_without_authors))
                    || query.equalsIgnoreCase(getString(R.string.filter_without_subjects))
                    || query.equalsIgnoreCase(getString(R.string.filter_without_publisher))) {
                query = "";
            }
            // The type comes from the spinner's position, not from filterType. Any other position
            // leaves the adapter's books unchanged.
            if (selectedType == 0) {
                booksAdapter.setBooks(bookDatabase.fetchBooksByAuthor(sortType, query));
            } else if (selectedType == 1) {
                booksAdapter.setBooks(bookDatabase.fetchBooksBySubject(sortType, query));
            } else if (selectedType == 2) {
                booksAdapter.setBooks(bookDatabase.fetchBooksByPublisher(sortType, query));
            }
        }

        // The count and empty view are refreshed first, then the remembered open book is checked
        // against the new list.
        updateBookCount();
        clearPendingOpen();
    }

    /**
     * Runs the query again with the stored search text, as onResume and the search close do.
     */
    public void applyCurrentFilter() {
        filterBooks(searchQuery);
    }

    /**
     * Opens the reader only when the book file exists; otherwise it does nothing. The path is
     * remembered before the start so that clearPendingOpen can recognize the book.
     */
    public void openBook(int position) {
        BookEntry bookEntry = booksAdapter.getBook(position);
        // Checking for valid book files
        File bookFile = new File(bookEntry.filePath);
        if (bookFile.exists()) {
            Intent intent = new Intent(getActivity(), BookViewActivity.class);
            pendingOpenPath = bookEntry.filePath;
            intent.putExtra("BOOKCODE", bookEntry.bookCode);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // NEW_TASK together with CLEAR_TOP asks the system to reuse an existing reader
            // instance rather than stack a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0x2711);
        }
    }

    /**
     * Each comparator casts both arguments to BookEntry and compares one field with that field's
     * compareTo. The descending variants swap the arguments instead of negating the result.
     */
    private class TitleAscComparator implements Serializable, Comparator {
        public int compareBooks(BookEntry book1, BookEntry book2) {
            return book1.title.compareTo(book2.title);
        }

        @Override
        public int compare(Object lhs, Object another) {
            return compareBooks((BookEntry) lhs, (BookEntry) another);
        }
    }

    private class TitleDescComparator implements Serializable, Comparator {
        public int compareBooks(BookEntry book1, BookEntry book2) {
            return book2.title.compareTo(book1.title);
        }

        @Override
        public int compare(Object lhs, Object another) {
            return compareBooks((BookEntry) lhs, (BookEntry) another);
        }
    }

    private class PublisherAscComparator implements Serializable, Comparator {
        public int compareBooks(BookEntry book1, BookEntry book2) {
            return book1.publisher.compareTo(book2.publisher);
        }

        @Override
        public int compare(Object lhs, Object another) {
            return compareBooks((BookEntry) lhs, (BookEntry) another);
        }
    }

    private class PublisherDescComparator implements Serializable, Comparator {
        public int compareBooks(BookEntry book1, BookEntry book2) {
            return book2.publisher.compareTo(book1.publisher);
        }

        @Override
        public int compare(Object lhs, Object another) {
            return compareBooks((BookEntry) lhs, (BookEntry) another);
        }
    }

    private class AuthorAscComparator implements Serializable, Comparator {
        public int compareBooks(BookEntry book1, BookEntry book2) {
            return book1.author.compareTo(book2.author);
        }

        @Override
        public int compare(Object lhs, Object another) {
            return compareBooks((BookEntry) lhs, (BookEntry) another);
        }
    }

    private class AuthorDescComparator implements Serializable, Comparator {
        public int compareBooks(BookEntry book1, BookEntry book2) {
            return book2.author.compareTo(book1.author);
        }

        @Override
        public int compare(Object lhs, Object another) {
            return compareBooks((BookEntry) lhs, (BookEntry) another);
        }
    }

    /**
     * Returns a later date before an earlier one.
     */
    private class DateDescComparator implements Serializable, Comparator {
        public int compareBooks(BookEntry book1, BookEntry book2) {
            return book2.date.compareTo(book1.date);
        }

        @Override
        public int compare(Object lhs, Object another) {
            return compareBooks((BookEntry) lhs, (BookEntry) another);
        }
    }

    /**
     * Returns an earlier date before a later one.
     */
    private class DateAscComparator implements Serializable, Comparator {
        public int compareBooks(BookEntry book1, BookEntry book2) {
            return book1.date.compareTo(book2.date);
        }

        @Override
        public int compare(Object lhs, Object another) {
            return compareBooks((BookEntry) lhs, (BookEntry) another);
        }
    }


    /**
     * Binds the views and wires their listeners, then sets up the books adapter, the sort spinner
     * and the filter list, in that order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();

        emptyView = (LinearLayout) rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.INVISIBLE);
        bookCountView = (TextView) rootView.findViewById(R.id.book_count);
        sortAndFilterPanel = (ViewGroup) rootView.findViewById(R.id.books_library_sort_and_filter);
        sortAndFilterPanel.setVisibility(View.INVISIBLE);
        filterList = (ListView) rootView.findViewById(R.id.filter_list);

        sortSpinner = (AppCompatSpinner) rootView.findViewById(R.id.books_library_sort);

        filterSpinner = (Spinner) rootView.findViewById(R.id.filter_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.filter_types_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.language_spinner);
        filterSpinner.setAdapter(adapter);
        filterSpinner.setSelection(filterType);
        // Changing the filter type resets the list to row 0, clears the filter search and uses the
        // type's name as the hint. It then rebuilds the list from the cached values. The listener
        // uses filterSearch, which is bound a few lines below and must exist before the spinner
        // delivers a selection.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterType = position;
                filterPosition = 0;

                filterSearch.setQuery("", false);
                filterSearch.setQueryHint(filterSpinner.getSelectedItem().toString());
                reloadFilterList(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        filterSearch = (SearchView) rootView.findViewById(R.id.filter_search);
        // Typing here narrows only the rows of the filter list, through the adapter's Filter; the
        // books are not queried.
        filterSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (filterAdapter != null) {
                    filterAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        ImageButton filterSearchReset = (ImageButton) rootView.findViewById(R.id.filter_refresh);
        // The refresh button reloads the filter values from the database.
        filterSearchReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
            }
        });

        booksList = (RecyclerView) rootView.findViewById(R.id.booksLibrary);
        backgroundButton = (ImageButton) rootView.findViewById(R.id.button_background);
        closeButton = (ImageButton) rootView.findViewById(R.id.button_close);
        sortOrderButton = (ImageButton) rootView.findViewById(R.id.sort_asc_desc);
        sortOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSortOrder();
            }
        });
        // The adapter must exist before setupSortSpinner can trigger a sort and before
        // reloadFilterList posts its first filterBooks call.
        setupBooksList();
        setupSortSpinner();
        reloadFilterList(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search", searchQuery);
        outState.putInt("sort", sortType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new width can change the column count and the side padding.
        relayoutBooks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Grid first, then selections: restoreSelections may copy the checked filter value into
        // searchQuery, which the following applyCurrentFilter then uses.
        relayoutBooks();
        restoreSelections();
        applyCurrentFilter();
        updateBookCount();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
