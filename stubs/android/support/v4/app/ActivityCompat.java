/* Stand-in for the support library's ActivityCompat: the runtime permission calls of the
 * framework Activity and Context. */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

/**
 * No SDK check: these framework calls need API 23, which the support class does not.
 */
public class ActivityCompat {

    /** Receives the answer to requestPermissions. */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
