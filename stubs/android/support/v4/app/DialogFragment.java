/* Stand-in for the support library's DialogFragment: a Fragment that is shown on its own, so the
 * framework DialogFragment underneath creates and shows its dialog. */
package android.support.v4.app;

public class DialogFragment extends Fragment {
}
