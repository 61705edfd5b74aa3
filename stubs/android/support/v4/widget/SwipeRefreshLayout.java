/* Stand-in for the support library's SwipeRefreshLayout: a FrameLayout around a scrolling child.
 * Pulling down by the trigger distance while the child is at its top shows a progress bar and calls
 * the refresh listener. */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    /** onRefresh when the user pulls to refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar progress;
    private OnRefreshListener listener;
    private int triggerDistance;
    private float downY;
    private boolean childAtTop;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            childAtTop = !getChildAt(0).canScrollVertically(-1);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled() && childAtTop
                && progress.getVisibility() != VISIBLE && event.getY() - downY >= triggerDistance) {
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        progress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setDistanceToTriggerSync(int distance) {
        triggerDistance = distance;
    }

    /** The progress bar takes the first colour. */
    public void setColorSchemeResources(int... colorResIds) {
        // Only the first colour is used, and an empty list throws; the support view cycles its
        // spinner through all of them.
        progress.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorResIds[0])));
    }
}
