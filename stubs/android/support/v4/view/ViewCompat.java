/* Stand-in for the support library's ViewCompat: the framework View calls. */
package android.support.v4.view;

import android.view.View;

/**
 * Unlike the library, there is no API-level check here: each call goes straight to View.
 */
public class ViewCompat {

    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }

    public static float getElevation(View view) {
        return view.getElevation();
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
