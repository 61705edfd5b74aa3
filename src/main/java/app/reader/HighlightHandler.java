/*
 * Callbacks for drawing highlights, selections and overlays of a content page within given
 * rectangles, and for clearing highlights.
 */
package app.reader;

import android.graphics.Rect;

public interface HighlightHandler {
	void clearHighlights();
	void drawHighlight(ContentPage segment, Rect hitRect, Rect clipRect);
	void drawSelection(ContentPage segment, Rect hitRect, Rect clipRect);
	void drawOverlay(ContentPage segment, Rect clipRect, Rect segmentRect);

}
