/* Stand-in for the support library's FragmentActivity: the activity type that hosts the support
 * fragments; the framework Activity does the work. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
