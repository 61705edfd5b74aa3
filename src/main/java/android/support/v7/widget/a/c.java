package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ag;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class c {

    static class a_2 implements android.support.v7.widget.a.b {
        /**
         * Draws the child shifted by (f, f2). Save and restore keep the translation from affecting
         * whatever the canvas draws next.
         */
        private void a(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2) {
            canvas.save();
            canvas.translate(f, f2);
            recyclerView.drawChild(canvas, view, 0);
            canvas.restore();
        }

        @Override
        public void a(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
            // When i is 2 the view is drawn by b instead, so a view is drawn in only one of the
            // two passes.
            if (i != 2) {
                a(canvas, recyclerView, view, f, f2);
            }
        }

        @Override
        public void b(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
            if (i == 2) {
                a(canvas, recyclerView, view, f, f2);
            }
        }

        @Override
        public void a(View view) {
            view.setVisibility(0);
        }

        @Override
        public void b(View view) {
            view.setVisibility(4);
        }
    }

    static class b implements android.support.v7.widget.a.b {
        @Override
        public void a(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
            ag.a(view, f);
            ag.b(view, f2);
        }

        @Override
        public void b(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
        }

        @Override
        public void a(View view) {
            ag.a(view, 0.0f);
            ag.b(view, 0.0f);
        }

        @Override
        public void b(View view) {
        }
    }

    static class c_2 extends b {
        @Override
        public void a(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
            // The tag is also a guard. The earlier ag.t value is captured only on the first call,
            // so later calls cannot overwrite it with the raised value.
            if (z && view.getTag(android.support.v7.e.a_2.b.item_touch_helper_previous_elevation) == null) {
                Float valueOf = Float.valueOf(ag.t(view));
                // One above the highest sibling. Siblings at 2 and 6 give 7, and with no other
                // children the result is 1.
                ag.f(view, 1.0f + a(recyclerView, view));
                view.setTag(android.support.v7.e.a_2.b.item_touch_helper_previous_elevation, valueOf);
            }
            super.a(canvas, recyclerView, view, f, f2, i, z);
        }

        private float a(RecyclerView recyclerView, View view) {
            int childCount = recyclerView.getChildCount();
            float f = 0.0f;
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                if (childAt != view) {
                    float t = ag.t(childAt);
                    if (t > f) {
                        f = t;
                    }
                }
            }
            return f;
        }

        @Override
        public void a(View view) {
            // Restores the captured value only if a Float was stored, then clears the tag so the
            // next raise captures a fresh value.
            Object tag = view.getTag(android.support.v7.e.a_2.b.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                ag.f(view, ((Float) tag).floatValue());
            }
            view.setTag(android.support.v7.e.a_2.b.item_touch_helper_previous_elevation, null);
            super.a(view);
        }
    }
}
