/*
 * Stand-in for the support library's ItemTouchUIUtil: moves and restores the view of an item that
 * is dragged or swiped.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface b {
    void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isActive);

    void b(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isActive);

    void a(View view);

    void b(View view);
}
