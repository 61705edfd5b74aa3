/*
 * Mutable touch sample reused by PageCurlView: mapped point, pressure and owning view.
 */
package app.reader;

import android.graphics.PointF;

class TouchState {
    PointF point;
    float pressure;
    final PageCurlView view;

    TouchState(PageCurlView view) {
        this.view = view;

        point = new PointF();
    }
}
