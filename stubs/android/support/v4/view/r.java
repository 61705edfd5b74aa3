/* Stand-in for the support library's MenuItemCompat under its shrunk name r: the framework
 * MenuItem calls. */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class r {

    /** Action view expand listener: a(item) on expand, b(item) on collapse. */
    public interface e {
        boolean a(MenuItem item);

        boolean b(MenuItem item);
    }

    /** getActionView */
    public static View a(MenuItem item) {
        return item.getActionView();
    }

    /** setOnActionExpandListener */
    public static void a(MenuItem item, final e listener) {
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return listener.a(item);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return listener.b(item);
            }
        });
    }
}
