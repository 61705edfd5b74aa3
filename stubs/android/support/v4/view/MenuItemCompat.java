/* Stand-in for the support library's MenuItemCompat under its plain name; the work is in r. */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    /** The same pair as r.e under its plain name. */
    public interface OnActionExpandListener extends r.e {
    }

    public static View getActionView(MenuItem item) {
        return r.a(item);
    }

    public static void setOnActionExpandListener(MenuItem item, OnActionExpandListener listener) {
        r.a(item, listener);
    }
}
