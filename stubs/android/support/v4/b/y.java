/* Stand-in for the support library's FragmentTransaction (shrunk name b.y): wraps the framework
 * FragmentTransaction. */
package android.support.v4.b;

import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;

public class y {
    final FragmentTransaction transaction;

    y(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace */
    public y b(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** commit */
    public int b() {
        return transaction.commit();
    }
}
