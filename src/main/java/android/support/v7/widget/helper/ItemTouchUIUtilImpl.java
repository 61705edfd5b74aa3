/*
 * Three ways to show a RecyclerView item that is being moved, each an ItemTouchUIUtil. onDraw and
 * onDrawOver receive the offset (dX, dY), onSelected is called when the item is picked up, and
 * clearView when it is put back. Gingerbread paints a shifted copy on the canvas and hides the
 * real view. Honeycomb moves the view itself through its translation properties. Lollipop adds a
 * temporary elevation on top of Honeycomb and keeps the earlier elevation in a view tag, so
 * clearView can restore it.
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemTouchUIUtilImpl {

    /**
     * Works only through the canvas. The real view stays in its slot, so onSelected hides it while
     * the shifted copy is painted, and clearView shows it again.
     */
    static class Gingerbread implements ItemTouchUIUtil {
        /**
         * Draws the child shifted by (dX, dY). Save and restore keep the translation from affecting
         * whatever the canvas draws next.
         */
        private void draw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY) {
            canvas.save();
            canvas.translate(dX, dY);
            // drawChild draws the view into the canvas that is already translated. Passing 0 as
            // the drawing time is enough for a plain child.
            recyclerView.drawChild(canvas, view, 0);
            canvas.restore();
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // When actionState is 2 the view is drawn by onDrawOver instead, so a view is drawn in
            // only one of the two passes.
            if (actionState != 2) {
                draw(canvas, recyclerView, view, dX, dY);
            }
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == 2) {
                draw(canvas, recyclerView, view, dX, dY);
            }
        }

        @Override
        public void clearView(View view) {
            // Undoes onSelected. Without this call, a view that has been released would stay
            // invisible.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSelected(View view) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the real view, so no canvas drawing and no hiding are needed, and onDrawOver and
     * onSelected do nothing.
     */
    static class Honeycomb implements ItemTouchUIUtil {
        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            ViewCompat.setTranslationX(view, dX);
            ViewCompat.setTranslationY(view, dY);
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        @Override
        public void clearView(View view) {
            // Both axes go back to 0 so that the view sits in its layout slot again. A view
            // recycled with a leftover translation would otherwise be drawn out of place.
            ViewCompat.setTranslationX(view, 0.0f);
            ViewCompat.setTranslationY(view, 0.0f);
        }

        @Override
        public void onSelected(View view) {
        }
    }

    /**
     * Raises the active item above its siblings while it is held, then lowers it again in
     * clearView.
     */
    static class Lollipop extends Honeycomb {
        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The tag is also a guard. The earlier elevation is captured only on the first call,
            // so later calls cannot overwrite it with the raised value.
            if (isCurrentlyActive && view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation) == null) {
                Float previousElevation = Float.valueOf(ViewCompat.getElevation(view));
                // One above the highest sibling. Siblings at 2 and 6 give 7, and with no other
                // children the result is 1.
                ViewCompat.setElevation(view, 1.0f + findMaxElevation(recyclerView, view));
                view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, previousElevation);
            }
            // The translation is applied on every call, whether the view is active or not.
            super.onDraw(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * Skips the view itself, because its own raised elevation would otherwise push the result
         * up on every call. Starting at 0 means negative sibling elevations never lower the
         * result.
         */
        private float findMaxElevation(RecyclerView recyclerView, View view) {
            int childCount = recyclerView.getChildCount();
            float max = 0.0f;
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                if (childAt != view) {
                    float elevation = ViewCompat.getElevation(childAt);
                    if (elevation > max) {
                        max = elevation;
                    }
                }
            }
            return max;
        }

        @Override
        public void clearView(View view) {
            // Restores the captured value only if a Float was stored, then clears the tag so the
            // next raise captures a fresh value.
            Object tag = view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                ViewCompat.setElevation(view, ((Float) tag).floatValue());
            }
            view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, null);
            // Runs after the elevation is restored, so the translation is also reset to 0.
            super.clearView(view);
        }
    }
}
