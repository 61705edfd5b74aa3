/* Stand-in for the support library's ActionMode: a contextual mode that holds its own menu and
 * reports its start, preparation and end to a Callback. */
package android.support.v7.view;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class ActionMode {

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    private final Context context;
    private final Callback callback;
    private final MenuBuilder menu;
    private CharSequence title;
    private boolean finished;

    public ActionMode(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.menu = new MenuBuilder(context);
        this.menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return ActionMode.this.callback.onActionItemClicked(ActionMode.this, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
    }

    public Menu getMenu() {
        return menu;
    }

    /** setTitle */
    public void b(CharSequence title) {
        this.title = title;
    }

    /** Ends the mode once; a second call does nothing. */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        callback.onDestroyActionMode(this);
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(context);
    }
}
