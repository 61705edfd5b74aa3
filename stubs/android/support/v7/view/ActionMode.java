/* Stand-in for the support library's ActionMode: a contextual mode that holds its own menu and
 * reports its start, preparation and end to a Callback. It shows as a plain bar with its title and
 * its menu's items, which the activity lays over its toolbar while the mode is on. */
package android.support.v7.view;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

public class ActionMode {

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    private final Context context;
    private final Callback callback;
    private final Toolbar bar;
    private boolean finished;

    public ActionMode(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.bar = new Toolbar(context);
        // A fixed grey bar with no close button; the support mode takes its look from the theme
        // and has a done button that finishes it.
        this.bar.setBackgroundColor(0xFFE0E0E0);
        this.bar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return ActionMode.this.callback.onActionItemClicked(ActionMode.this, item);
            }
        });
    }

    public Menu getMenu() {
        return bar.getMenu();
    }

    /** The bar that shows the title and the menu's items. */
    public View getView() {
        return bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    /** Ends the mode once and takes its bar away; a second call does nothing. */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        callback.onDestroyActionMode(this);
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(context);
    }
}
