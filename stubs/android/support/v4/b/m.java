/* Stand-in for the support library's DialogFragment (shrunk name b.m): a Fragment that is shown on its
 * own, so the framework DialogFragment underneath creates and shows its dialog. */
package android.support.v4.b;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class m extends Fragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /** onCreateDialog; by default the framework's plain dialog */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** getDialog */
    public Dialog b() {
        return getDialog();
    }

    /** dismiss */
    public void a() {
        dismiss();
    }

    /** show */
    public void a(s manager, String tag) {
        show(manager.manager, tag);
    }

    /** show within a transaction, which it commits */
    public int a(y transaction, String tag) {
        return show(transaction.transaction, tag);
    }

    public void show(FragmentManager manager, String tag) {
        a((s) manager, tag);
    }
}
