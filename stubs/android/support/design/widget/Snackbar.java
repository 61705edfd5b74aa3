/* Stand-in for the design library's Snackbar: a dark bar with a message that shows at the bottom of
 * the screen's content for a while. Its TextView carries the app's id "snackbar_text". */
package android.support.design.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_LONG = 0;
    private static final long LONG_MILLIS = 2750;

    private final ViewGroup parent;
    private final FrameLayout view;

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        Context context = parent.getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(context);
        textView.setId(context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName()));
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        textView.setPadding(padding, padding, padding, padding);
        view = new FrameLayout(context);
        view.setBackgroundColor(0xFF323232);
        view.addView(textView);
    }

    /** The screen's content frame above the view, else the outermost FrameLayout above it. */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                fallback = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No FrameLayout found above the given view");
        }
        return fallback;
    }

    /** Only LENGTH_LONG is used. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        // The duration argument is ignored, and no CoordinatorLayout is looked for; the library
        // shows the bar inside one when it finds it.
        return new Snackbar(findParent(view), text);
    }

    public View getView() {
        return view;
    }

    /**
     * Bars are not queued: each show adds its view at once and removes it after LONG_MILLIS, with
     * no slide animation.
     */
    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, LONG_MILLIS);
    }
}
