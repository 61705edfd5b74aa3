/* Stand-in for the support library's ViewCompat under its shrunk name ag: the framework View
 * calls. */
package android.support.v4.view;

import android.view.View;

public class ag {

    /** setTranslationX */
    public static void a(View view, float value) {
        view.setTranslationX(value);
    }

    /** setTranslationY */
    public static void b(View view, float value) {
        view.setTranslationY(value);
    }

    /** getElevation */
    public static float t(View view) {
        return view.getElevation();
    }

    /** setElevation */
    public static void f(View view, float elevation) {
        view.setElevation(elevation);
    }
}
