/* Stand-in for the support library's MenuItemCompat: the framework MenuItem calls. */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    /** Action view expand listener: onMenuItemActionExpand on expand, onMenuItemActionCollapse on collapse. */
    public interface OnActionExpandListener {
        boolean onMenuItemActionExpand(MenuItem item);

        boolean onMenuItemActionCollapse(MenuItem item);
    }

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }

    /**
     * Returns void; the support method returns the item.
     */
    public static void setOnActionExpandListener(MenuItem item, final OnActionExpandListener listener) {
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return listener.onMenuItemActionExpand(item);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return listener.onMenuItemActionCollapse(item);
            }
        });
    }
}
