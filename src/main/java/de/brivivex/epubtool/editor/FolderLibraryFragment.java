/*
 * Shows one folder's folders and EPUB files as a grid and lets the user browse into folders, open
 * an EPUB's details screen, or select several entries and import them. The current folder lives in
 * path. navigateTo updates it, tells the listener, and reloads the list through the shared
 * FileListManager, whose items are then handed to the adapter. setupViews needs path and the
 * listener to be set before it runs, and it runs from onActivityCreated. Selection goes through an
 * ActionModeHelper that switches the adapter between mode 0 and mode 2. The import action gathers
 * the selected files, asks for confirmation and then starts an EpubImportTask.
 */
package de.brivivex.epubtool.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import de.brivivex.epubtool.EpubDetailsPagerActivity;
import de.brivivex.epubtool.EpubImportTask;
import de.brivivex.epubtool.R;
import de.brivivex.epubtool.items.EpubItem;
import de.brivivex.epubtool.items.FolderItem;
import de.brivivex.epubtool.items.HeaderItem;
import de.brivivex.epubtool.files.FileListAdapter;
import de.brivivex.epubtool.files.FileListManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderLibraryFragment extends LayoutFragment
        implements ActionMode.Callback, FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemLongClickListener, FlexibleAdapter.OnUpdateListener {

    /**
     * Callbacks to the hosting activity: onPathChanged follows every navigation, and
     * attachRefreshLayout is called once per view setup with this layout's SwipeRefreshLayout.
     */
    public interface FolderLibraryListener {
        void onPathChanged(String path);

        void attachRefreshLayout(SwipeRefreshLayout swipeRefreshLayout);
    }

    /**
     * Static, so one listener is shared by every instance; newInstance sets it, and so does
     * onActivityCreated to the hosting activity. It must be set before setupViews or navigateTo
     * run, because both call it without a null check.
     */
    private static FolderLibraryListener listener;

    /**
     * Shown only while the adapter holds no items; see updateEmptyState.
     */
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    public ActionModeHelper actionMode;
    private FileListAdapter adapter;
    /**
     * Fully qualified class name, usable as a fragment or log tag.
     */
    public final String tag = FolderLibraryFragment.class.getName();
    /**
     * Number of grid columns, recomputed from the screen width on each setupGridLayout; header
     * rows span all of them.
     */
    public int columnCount;

    /**
     * Order matters here: the adapter must exist before setupGridLayout, because the span lookup
     * asks it for view types, and before startSelection, which wraps it in the ActionModeHelper.
     */
    private void setupViews() {
        computeColumnCount();
        FlexibleAdapter.enableLogs(true);

        emptyView = (LinearLayout) getView().findViewById(R.id.empty);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        //create the initial list
        adapter = new FileListAdapter(this, path);
        adapter.b(true)
                .c(true);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true); //Size of RV will not change

        // Returning true lets the animator reuse the same ViewHolder when an item changes, rather
        // than cross-fading between two holders.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });

        setupGridLayout(recyclerView);

        adapter.d(true);

        adapter.showAllHeaders();

        startSelection(0);

        // hand the swipe refresh layout to the listener
        listener.attachRefreshLayout(
                (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout));
    }

    /**
     * Integer division floors the result: with widthPixels 1080 and a shelf item width of 300 px,
     * 1080 / 300 = 3 columns.
     */
    private void computeColumnCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int shelfItemWidth = getResources().getDimensionPixelSize(R.dimen.max_shelf_item_width);
        columnCount = metrics.widthPixels / shelfItemWidth;
    }

    /**
     * Puts the path into the arguments bundle so onCreate can read it back after the system
     * re-creates the fragment.
     */
    public static FolderLibraryFragment newInstance(String path, FolderLibraryListener listener) {
        FolderLibraryFragment fragment = new FolderLibraryFragment();
        FolderLibraryFragment.listener = listener;

        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a new GridLayoutManager every time, so calling it again after a width change applies
     * the new column count.
     */
    private void setupGridLayout(RecyclerView recyclerView) {
        computeColumnCount();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 columns a header row returns span 3 and takes a whole row, while each
                // folder or EPUB returns 1 and fills one cell.
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case R.layout.recycler_header_row:
                        return columnCount;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Folder currently shown; it stays null if no arguments were given.
     */
    String path = null;

    /**
     * Yes starts the import of every file in the list and shows the task's result message in a
     * long Snackbar on the grid; No only dismisses. The message is built from files.size(), for
     * example 4 files.
     */
    private void showImportDialog(final List<File> files) {
        DialogInterface.OnClickListener onImportPost;
        onImportPost = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new EpubImportTask(getActivity(),
                        files, new EpubImportTask.ImportCallback() {
                    @Override
                    public void onResult(String message) {
                        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
                    }
                }).execute();
            }
        };

        DialogInterface.OnClickListener onImportCancel = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };

        //show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);
        builder.setPositiveButton(android.R.string.yes, onImportPost).setNegativeButton(android.R.string.no, onImportCancel)
                .setIcon(R.drawable.ic_import_contacts_black_24dp)
                .setMessage(getString(R.string.import_ask_message, files.size()))
                .setTitle(R.string.import_ask_title);

        builder.create().show();
    }

    /**
     * path is assigned first because loadFolder reads this.path to refresh the file list.
     */
    private void navigateTo(String path) {
        this.path = path;
        listener.onPathChanged(this.path);
        loadFolder();
    }

    /**
     * The overridden title uses the singular string for exactly one selected entry and the plural
     * string for any other count.
     */
    private void startSelection(final int position) {
        actionMode = new ActionModeHelper(adapter, R.menu.context_menu, this) {
            @Override
            public void updateContextTitle(int count) {
                // Show the selection count in the action mode
                if (mActionMode != null)
                    mActionMode.setTitle(count == 1 ?
                            FolderLibraryFragment.this.getString(de.brivivex.epubtool.R.string.action_selected_one, count) :
                            FolderLibraryFragment.this.getString(de.brivivex.epubtool.R.string.action_selected_many, count));
            }
        }.withDefaultMode(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_folder_library;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If there are no arguments, path keeps its current value.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            path = getArguments().getString("path");
        }
    }

    /**
     * Sets the adapter back to mode 0 and rebinds every row so the selection look is cleared.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.setMode(0);
        adapter.notifyDataSetChanged();
        actionMode.destroyActionModeIfCan();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Sets mode 2 on the adapter and the helper, then rebinds all rows; returning true lets
        // the action mode start.
        adapter.setMode(2);
        actionMode.withDefaultMode(2);

        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false; //Return false if nothing is done
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_import:
                // A selected folder adds every EPUB that FileListManager finds under its path, and
                // a selected EPUB adds its own file. Headers and other item types add nothing.
                final List<File> files = new ArrayList<>();
                for (Integer position : adapter.getSelectedPositions()) {
                    IFlexible selectedItem = adapter.getItem(position);
                    if (selectedItem instanceof FolderItem) {
                        String path = ((FolderItem) selectedItem).path;
                        files.addAll(FileListManager.getInstance().getEpubFiles(path));
                    } else if (selectedItem instanceof EpubItem) {
                        files.add(new File(((EpubItem) selectedItem).path));
                    }
                }
                // The list is filled before the action mode ends, so what leaving selection does
                // to the adapter cannot change it.
                actionMode.destroyActionModeIfCan();
                adapter.notifyDataSetChanged();

                showImportDialog(files);

                return true;
            default:
                return false;
        }
    }

    /**
     * Refreshes the shared manager for this.path, replaces the adapter's data with its items, then
     * shows or hides the empty view based on the new count.
     */
    public void loadFolder() {
        FileListManager.getInstance().refresh(this.path);

        adapter.updateDataSet(FileListManager.getInstance().getItems(), true);
        updateEmptyState(adapter.getItemCount());
    }

    public void openFolder(String path) {
        navigateTo(path);
    }

    public void goUp() {
        // At the filesystem root File.getParent() returns null, and the folder stays as it is.
        String parent = new File(path).getParent();
        if (parent != null) {
            navigateTo(parent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment is retained, so after a rotation it reports to the new activity.
        listener = (FolderLibraryListener) getActivity();
        FileListManager.getInstance().refresh(this.path);
        setupViews();
    }

    @Override
    public boolean onItemClick(int position) {
        IFlexible item = adapter.getItem(position);
        // Headers take clicks and do nothing.
        if (item instanceof HeaderItem) return true;
        // While adapter.getMode() is nonzero, a click goes to the action mode instead of opening the
        // item.
        if (adapter.getMode() != 0 && actionMode != null)
            return actionMode.onClick(position);

        // An item opens only when adapter.getItemCount() is positive. A folder is opened in place, and an
        // EPUB opens the details screen.
        if (adapter.getItemCount() > 0) {
            if (item instanceof FolderItem) {
                navigateTo(((FolderItem) item).path);
            } else if (item instanceof EpubItem) {
                Intent intent = new Intent(getActivity(), EpubDetailsPagerActivity.class);
                intent.putExtra("EPUB_FILEPATH", ((EpubItem) item).path);
                startActivity(intent);
            }
        }
        // false is returned after a normal open, and also when the item is neither a folder nor an
        // EPUB.
        return false;
    }

    @Override
    public void onItemLongClick(int position) {
        // Headers cannot start or join a selection; any other entry goes to the helper, which
        // starts the action mode or toggles the entry.
        IFlexible item = adapter.getItem(position);
        if (item instanceof HeaderItem) return;
        actionMode.onLongClick((AppCompatActivity) getActivity(), position);
    }

    @Override
    public void updateEmptyState(int size) {
        // INVISIBLE hides the view but keeps its space in the layout.
        if (size > 0) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its own state into outState before the superclass saves the rest.
        adapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The adapter is null until setupViews has run. Once it exists, its saved state is
        // restored first, and then the helper restarts the action mode for the restored selection.
        if (savedInstanceState != null && adapter != null) {
            adapter.onRestoreInstanceState(savedInstanceState);
            actionMode.restoreSelection((AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column count and span lookup follow the new screen width, for example after a rotation.
        super.onConfigurationChanged(newConfig);
        //Change Span size if configuration has changed
        setupGridLayout(recyclerView);
    }

    String defaultPath;

    @Override
    public void onResume() {
        super.onResume();
        // fall back to the default path
        if (path == null) path = defaultPath;
    }


}
