/*
 * Stand-in for FlexibleAdapter's action-mode helper: a long click starts the contextual action mode
 * and selects the item, clicks while the mode is on toggle items, and the mode ends when nothing is
 * selected any more or destroyActionModeIfCan() is called. It stands between the action mode and
 * the given callback, so it always knows whether a mode is on; updateContextTitle(int) is told the
 * selection count after each change.
 */
package eu.davidea.flexibleadapter.helpers;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class ActionModeHelper implements ActionMode.Callback {
    private final FlexibleAdapter adapter;
    private final int menuRes;
    private final ActionMode.Callback callback;
    private int defaultMode;
    protected ActionMode mActionMode;

    public ActionModeHelper(FlexibleAdapter adapter, int menuRes, ActionMode.Callback callback) {
        this.adapter = adapter;
        this.menuRes = menuRes;
        this.callback = callback;
    }

    /**
     * Sets the selection mode the adapter is put back in when the action mode ends.
     */
    public ActionModeHelper withDefaultMode(int mode) {
        defaultMode = mode;
        return this;
    }

    /**
     * Told the number of selected items after each change.
     */
    public void updateContextTitle(int count) {
    }

    /**
     * Ends the action mode; false when none was on.
     */
    public boolean destroyActionModeIfCan() {
        if (mActionMode == null) {
            return false;
        }
        mActionMode.finish();
        return true;
    }

    /**
     * Toggles the item while the action mode is on; false when it is off.
     */
    public boolean onClick(int position) {
        if (mActionMode == null) {
            return false;
        }
        toggle(position);
        return true;
    }

    /**
     * Starts the action mode if it is off and toggles the item.
     */
    public ActionMode onLongClick(AppCompatActivity activity, int position) {
        if (mActionMode == null) {
            activity.startSupportActionMode(this);
        }
        toggle(position);
        return mActionMode;
    }

    /**
     * Starts the action mode again for a restored selection.
     */
    public void restoreSelection(AppCompatActivity activity) {
        int count = adapter.getSelectedPositions().size();
        if (mActionMode == null && count > 0) {
            activity.startSupportActionMode(this);
            updateContextTitle(count);
        }
    }

    private void toggle(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedPositions().size();
        if (count == 0) {
            destroyActionModeIfCan();
        } else {
            // The empty updateContextTitle here sets no title, while FlexibleAdapter's helper
            // shows the count as the action mode's title, so a subclass must override it to show
            // one.
            updateContextTitle(count);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The adapter is not switched to multiple selection here as FlexibleAdapter's helper does,
        // and a null callback throws, where the library treats it as consent.
        mode.getMenuInflater().inflate(menuRes, menu);
        mActionMode = callback.onCreateActionMode(mode, menu) ? mode : null;
        return mActionMode != null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        adapter.setMode(defaultMode);
        callback.onDestroyActionMode(mode);
    }
}
