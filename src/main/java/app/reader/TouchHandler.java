/*
 * GestureDetector built on the BookView's context. The view is kept in owner, and the gestures go
 * to the listener passed in.
 */
package app.reader;

import android.view.GestureDetector;

// EN: Gesture detector of the book view, reporting to the given gesture listener.
class TouchHandler extends GestureDetector {
    final BookView owner;

    TouchHandler(BookView bv, GestureDetector.OnGestureListener listener) {
        super(bv.getContext(), listener);
        owner = bv;
    }
}
