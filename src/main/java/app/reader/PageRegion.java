/*
 * Holds a region's rectangle in double coordinates, together with its content page, its line start
 * and end flags and its page index.
 */
package app.reader;

import android.graphics.Rect;

class PageRegion {
	double left;
	double top;
	double right;
	double bottom;
	ContentPage segment;
	boolean startsLine;
	boolean endsLine;
	int pageIndex;

	public PageRegion() {
	}

	/**
	 * Each side is truncated toward zero, so 10.9 gives 10 and -0.5 gives 0.
	 */
	public Rect toRect() {
		return new Rect((int) left, (int) top, (int) right, (int) bottom);
	}

	@Override
	public String toString() {
		String output = "left " + left + " right " + right + " top " + top
				+ " bottom " + bottom + " pageIndex " + pageIndex;
		return output;
	}

}
