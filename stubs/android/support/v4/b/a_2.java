/* Stand-in for the support library's ActivityCompat (shrunk name b.a_2): the runtime permission
 * calls of the framework Activity and Context. */
package android.support.v4.b;

import android.app.Activity;
import android.content.Context;

public class a_2 {

    /** Receives the answer to a(Activity, String[], int). */
    public interface a_3 {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /** shouldShowRequestPermissionRationale */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
