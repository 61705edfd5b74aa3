/* Stand-in for the support library's AppCompatActivity: a FragmentActivity with a Toolbar as the
 * framework action bar and the framework FragmentManager wrapped as the support one, that can start
 * a contextual ActionMode, whose bar it lays over the top of its content. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AppCompatActivity extends FragmentActivity {
    private ActionMode actionMode;

    /** Ends a running mode, then builds the new one's menu and shows it; returns null if the callback refuses. */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        if (actionMode != null) {
            actionMode.finish();
        }
        actionMode = new ActionMode(this, callback);
        if (!callback.onCreateActionMode(actionMode, actionMode.getMenu())) {
            actionMode = null;
            return null;
        }
        callback.onPrepareActionMode(actionMode, actionMode.getMenu());
        ((ViewGroup) findViewById(android.R.id.content)).addView(actionMode.getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return actionMode;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        // Always a wrapper, even around null; the support method returns null when there is no
        // action bar.
        return new ActionBar(getActionBar());
    }

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call; the support activity keeps one manager.
        return new FragmentManager(getFragmentManager());
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }
}
