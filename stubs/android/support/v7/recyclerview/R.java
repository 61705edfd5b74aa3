/*
 * Stand-in for the recyclerview library's ids: the tag key under which a dragged view's earlier
 * elevation is kept. Type 0x7f lies beyond the resource types aapt numbers for the app, so the id
 * collides with no R id.
 */
package android.support.v7.recyclerview;

public final class R {
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f7f0001;
    }
}
