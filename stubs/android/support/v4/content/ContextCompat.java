/* Stand-in for the support library's ContextCompat: the framework Context call. */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23; the support class falls back below it.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
