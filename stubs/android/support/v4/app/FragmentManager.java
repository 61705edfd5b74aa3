/* Stand-in for the support library's FragmentManager type; its working class is
 * android.support.v4.b.s, which wraps the framework FragmentManager. */
package android.support.v4.app;

public abstract class FragmentManager {
}
