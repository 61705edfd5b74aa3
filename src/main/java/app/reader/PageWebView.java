/*
 * WebView subclass that makes its protected scroll offset and scroll range measurements public and
 * reports content height as the vertical scroll range. On every invalidate it also asks its parent
 * to redraw the area the view covers. It carries page fields such as scale, page width, chapter
 * index and page count, which its own methods don't read.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

class PageWebView extends WebView {
	Bitmap backBitmap;
	Bitmap frontBitmap;
	public double scale;
	View parentView;
	Rect visibleRect;
	String url = "";
	int loadState = 0;
	public int pageWidth;
	public int chapterIndex;
	public int pageCount;
	long lastTouchTime;
	long lastDrawTime;
	long lastScrollTime;
	int zoomStep = 1;
	boolean loaded = false;
	double minScale;
	public boolean paged;

	public PageWebView(Context c) {
		super(c);
		// Long clicks are turned off for each new view.
		setLongClickable(false);
	}	

	private ZoomButtonsController zoomButtons = null;
	private BookView controller;
	
	public int getHorizontalScrollOffset() {
		return computeHorizontalScrollOffset();
	}	

	public void setController(BookView b) {
		controller = b;
	}		
	
	public int getVerticalScrollRange() {		
		return computeVerticalScrollRange();
	}

	public int getHorizontalScrollRange() {
		return computeHorizontalScrollRange();
	}

	@Override
	public int getContentHeight() {
		return getVerticalScrollRange();
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// The rectangle is created once and resized on every call, so a size change is picked up;
		// its left and top stay at 0.
		if (visibleRect == null)
			visibleRect = new Rect(0, 0, getWidth(), getHeight());
		visibleRect.right = getWidth();
		visibleRect.bottom = getHeight();
		if (parentView == null)
			parentView = (View) getParent();

		// The parent is cast to ViewGroup, so this view must sit inside one or the cast throws.
		if (parentView != null) {
			ViewGroup v = (ViewGroup)parentView;
			v.invalidateChild( this, visibleRect);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
