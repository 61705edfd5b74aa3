/* Stand-in for the support library's AppCompatActivity under its shrunk name e: a Toolbar as the
 * framework action bar, and the framework FragmentManager wrapped as b.s. */
package android.support.v7.app;

import android.support.v4.b.s;
import android.support.v7.widget.Toolbar;

public class e extends AppCompatActivity {

    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar */
    public a g() {
        return new a(getActionBar());
    }

    /** getSupportFragmentManager */
    public s f() {
        return new s(getFragmentManager());
    }

    /** supportInvalidateOptionsMenu */
    public void d() {
        invalidateOptionsMenu();
    }
}
