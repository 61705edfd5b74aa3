/*
 * Stand-in for the support library's ItemTouchUIUtil: moves and restores the view of an item that
 * is dragged or swiped.
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemTouchUIUtil {
    void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isActive);

    void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isActive);

    void clearView(View view);

    void onSelected(View view);
}
