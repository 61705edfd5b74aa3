/* Stand-in for the support library's ActionBar (shrunk name a): the activity's framework action
 * bar. */
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayShowTitleEnabled */
    public void a(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }
}
