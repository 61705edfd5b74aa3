/*
 * Runnable that builds a touch-up event through its BookView and hands it straight to one
 * PageWebView's onTouchEvent. When obtainMotionEvent returns null, nothing is sent.
 */
package app.reader;

import android.view.MotionEvent;

// EN: Second half of the synthetic tap sendTouchToPage gives a web view: the finger goes up.
class TouchRunnable implements Runnable {
    final BookView owner;
    private final PageWebView view;

    TouchRunnable(BookView bv, PageWebView wv) {
        owner = bv;
        view = wv;
    }

    @Override
    public void run() {
        // Same point as the touch-down, 200 ms later.
        MotionEvent event = owner.obtainMotionEvent(10, 10, MotionEvent.ACTION_UP);
        if (event != null) {
            view.onTouchEvent(event);
        }
    }
}
