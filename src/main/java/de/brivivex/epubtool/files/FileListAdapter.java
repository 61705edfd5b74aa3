/*
 * Supplies the RecyclerView with the directory rows that FileListManager built, on top of
 * FlexibleAdapter. It also owns a single CoverLoader that epub rows use to load their thumbnails.
 * At construction the adapter takes a copy of the manager's current items, so
 * FileListManager.refresh must run first for the list to have any content.
 */
package de.brivivex.epubtool.files;

import android.support.v7.widget.RecyclerView;

import de.brivivex.epubtool.editor.FolderLibraryFragment;
import de.brivivex.epubtool.util.CoverLoader;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class FileListAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
    private static final String TAG = FileListAdapter.class.getSimpleName();
    private int selectedPosition = RecyclerView.NO_POSITION;
    public final CoverLoader thumbnails;

    public FileListAdapter(FolderLibraryFragment folderLibraryFragment, String rootFolder) {
        // getItems returns a new list, so later refreshes of the manager do not reach this adapter
        // until updateDataSet is called with fresh items.
        super(FileListManager.getInstance().getItems(), folderLibraryFragment);
        e(true);

        // Shared by every bound EpubItem, which casts the adapter to this class to reach it.
        thumbnails = new CoverLoader(folderLibraryFragment.getActivity());
    }

    @Override
    public synchronized void updateDataSet(List<AbstractFlexibleItem> items) {
        super.updateDataSet(items);
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items, boolean notify) {
        super.updateDataSet(items, notify);
    }
}
