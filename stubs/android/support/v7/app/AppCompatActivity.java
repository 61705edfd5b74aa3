/* Stand-in for the support library's AppCompatActivity: a FragmentActivity that can start a
 * contextual ActionMode, whose bar it lays over the top of its content. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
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
}
