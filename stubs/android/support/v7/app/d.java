/* Stand-in for the support library's AlertDialog under its shrunk name d, with the Builder a_2. */
package android.support.v7.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class d extends AlertDialog {

    d(Context context, int theme) {
        super(context, theme);
    }

    /** setView */
    public void a(View view) {
        setView(view);
    }

    /** getButton */
    public Button a(int which) {
        return getButton(which);
    }

    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context) {
            this(context, 0);
        }

        public a_2(Context context, int theme) {
            super(context, theme);
        }

        /** setView */
        @Override
        public a_2 b(View view) {
            super.b(view);
            return this;
        }

        /** create */
        @Override
        public d b() {
            d dialog = new d(context, theme);
            apply(dialog);
            return dialog;
        }
    }
}
