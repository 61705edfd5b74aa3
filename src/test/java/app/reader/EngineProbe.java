package app.reader;

import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Reads and drives the engine's package-private members for the reading test. */
public class EngineProbe
{
	public static EpubParser book(BookView view)
	{
		return view.book;
	}

	public static WebView shown(BookView view)
	{
		return view.mainWebView;
	}

	public static int chapterIndex(BookView view)
	{
		return view.chapterIndex;
	}

	public static boolean loading(BookView view)
	{
		return view.pendingLoad;
	}

	public static int pageIndex(BookView view)
	{
		return view.pageIndex;
	}

	/** The web view of the pool that holds the chapter, or null. */
	public static WebView holding(BookView view, int chapter)
	{
		for (Object webView : view.pageWebViews) {
			if (((PageWebView) webView).horizontalOffset == chapter) {
				return (WebView) webView;
			}
		}
		return null;
	}

	/** What the web view does when its page has loaded. */
	public static void pageFinished(WebView webView)
	{
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
	}

	/** What the web view does when the page script navigates to a callback URL. */
	public static boolean callback(WebView webView, String url)
	{
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** A tap on the right (or left) edge of the page, as the reader turns to the next (or previous) page. */
	public static void tap(BookView view, boolean right)
	{
		View page = view.imageView;
		MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, page.getWidth() * (right ? 0.9f : 0.1f), page.getHeight() / 2f, 0);
		page.dispatchTouchEvent(tap);
		tap.recycle();
	}

	public static String pageScript()
	{
		return PageScripts.buildPageScript();
	}
}
