/* Stand-in for the support library's FragmentManager (shrunk name b.s): wraps the framework
 * FragmentManager. */
package android.support.v4.b;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class s extends FragmentManager {
    final android.app.FragmentManager manager;

    public s(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public y a() {
        return new y(manager.beginTransaction());
    }

    /** getFragment */
    public Fragment a(Bundle bundle, String key) {
        return (Fragment) manager.getFragment(bundle, key);
    }

    /** putFragment */
    public void a(Bundle bundle, String key, Fragment fragment) {
        manager.putFragment(bundle, key, fragment);
    }
}
