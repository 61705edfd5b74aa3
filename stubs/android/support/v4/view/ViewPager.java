/* Stand-in for the support library's ViewPager: shows one page of its PagerAdapter at a time.
 * setCurrentItem or a sideways fling moves to another page and tells the page change listeners. */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    /**
     * onPageScrolled when a page comes to rest in view, onPageSelected when another page is
     * selected, onPageScrollStateChanged for scroll states, which never occur here because pages
     * switch without scrolling.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** transformPage's position 0 is the page in view. */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final GestureDetector flingDetector;
    private PagerAdapter adapter;
    private PageTransformer transformer;
    private int current;
    private int shown = -1;

    /** Runs after the caller has finished setting up, so only the final page is built. */
    private final Runnable showCurrent = new Runnable() {
        @Override
        public void run() {
            if (adapter == null || shown == current) {
                return;
            }
            shown = current;
            // Only the current page is built; the support ViewPager also keeps neighbouring pages
            // built offscreen.
            adapter.instantiateItem(ViewPager.this, current);
            for (OnPageChangeListener listener : listeners) {
                listener.onPageScrolled(current, 0f, 0);
            }
        }
    };

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // Only a fling changes page here, and at once; the support ViewPager also follows
                // a drag and settles on the nearer page.
                setCurrentItem(current + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        shown = -1;
        post(showCurrent);
    }

    /** Clamps the item to the adapter's pages; a change of page is reported as selected. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != current) {
            current = item;
            for (OnPageChangeListener listener : listeners) {
                listener.onPageSelected(item);
            }
        }
        post(showCurrent);
    }

    /** One page shows at a time, so there is no gap between pages to draw. */
    public void setPageMargin(int marginPixels) {
    }

    /** With one page in view the drawing order does not matter. */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
        requestLayout();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        flingDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (transformer != null) {
            for (int i = 0; i < getChildCount(); i++) {
                // Always 0 here; the support ViewPager passes each page's offset, from -1 to 1
                // near view, as it scrolls.
                transformer.transformPage(getChildAt(i), 0f);
            }
        }
    }
}
