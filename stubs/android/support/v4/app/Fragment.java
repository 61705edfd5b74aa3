/* Stand-in for the support library's Fragment. It extends the framework DialogFragment, which
 * behaves as a plain fragment when added to a container and shows a dialog only when shown on its
 * own; DialogFragment uses the latter. The framework Fragment's callbacks and calls serve as they
 * are. */
package android.support.v4.app;

/**
 * The support Fragment extends Object; this one is a framework DialogFragment.
 */
public class Fragment extends android.app.DialogFragment {
}
