/*
 * Gives tests access to BookView's package-private state and drives the view as Android would
 * under Robolectric. It fakes touches through the window, fires the WebViewClient's page-finished
 * and URL callbacks, answers evaluated scripts, and waits for the engine's own thread to show a
 * chapter. A typical sequence is paged (page loaded, then the script's paging report, then a wait
 * until shown), followed by tap or swipe to turn pages. The class sits in app.reader so it can
 * read those fields, and it holds no state of its own.
 */
package app.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.brivivex.epubtool.RecordingWebView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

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
		// pageWebViews is read as plain Objects, and each one is cast to PageWebView to read its
		// chapter; the first match wins.
		for (Object webView : view.pageWebViews) {
			if (((PageWebView) webView).chapterIndex == chapter) {
				return (WebView) webView;
			}
		}
		return null;
	}

	/** What the web view does when its page has loaded. */
	public static void pageFinished(WebView webView)
	{
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Reports the last loaded URL as the one that finished, as a real WebView would.
		client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
	}

	/** What the web view does when the page script navigates to a callback URL. */
	public static boolean callback(WebView webView, String url)
	{
		// Returns the client's answer, which is true when the engine handled the URL itself.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** A tap on the right (or left) edge of the page, as the reader turns to the next (or previous) page: the finger down and up. */
	public static void tap(BookView view, boolean right)
	{
		// Points at 90% or 10% of the width, at mid-height, inside the edge zone on that side.
		float x = view.getWidth() * (right ? 0.9f : 0.1f);
		touch(view, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, x, view.getHeight() / 2f);
	}

	/** A swipe across the middle of the page, right to left (forward) or left to right (back): down, five moves, up. */
	public static void swipe(BookView view, boolean forward)
	{
		// Forward starts at 70% of the width and moves left 8% five times, ending at 30%; back
		// runs from 30% to 70%.
		float x = view.getWidth() * (forward ? 0.7f : 0.3f);
		touch(view, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f);
		for (int i = 0; i < 5; i++)
		{
			// x is updated inside the call, so each move and the final up use the new position.
			touch(view, MotionEvent.ACTION_MOVE, x += view.getWidth() * (forward ? -0.08f : 0.08f), view.getHeight() / 2f);
		}
		touch(view, MotionEvent.ACTION_UP, x, view.getHeight() / 2f);
	}

	/** The finger held at x, y on the shown page until the system reports the long press to the page, then lifted. */
	public static void longPress(BookView view, float x, float y)
	{
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// Calls the page's long-click listener directly, between down and up, instead of waiting
		// for a long-press timeout.
		shadowOf(view.mainWebView).getOnLongClickListener().onLongClick(view.mainWebView);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** A touch at x, y of the reader, sent to its window as the system sends it. */
	static void touch(BookView view, int action, float x, float y)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The coordinates are the view's offset in the window plus x and y, because the event
		// enters at the root view; metaState is 0.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
		// Sending the event from the root lets the touch pass through every parent, as a real
		// touch does.
		view.getRootView().dispatchTouchEvent(event);
		// Events from obtain are pooled, so each one is recycled after it is dispatched.
		event.recycle();
	}

	public static String pageScript()
	{
		return PageScripts.buildPageScript();
	}

	/** The last page (not script) the web view was asked to load. */
	public static String page(WebView webView)
	{
		List<String> urls = ((RecordingWebView) Shadow.extract(webView)).loaded;
		// Scans back from the newest entry and skips the "javascript:" URLs the engine runs as
		// scripts.
		for (int i = urls.size() - 1; i >= 0; i--)
		{
			if (!urls.get(i).startsWith("javascript:"))
			{
				return urls.get(i);
			}
		}
		return null;
	}

	/** The page has loaded in the web view and the page script reports it laid out in that many pages; wait until shown. */
	public static void paged(BookView view, WebView webView, int pages) throws InterruptedException
	{
		EngineProbe.pageFinished(webView);
		// The report sets pageWidth to 320 and documentWidth to 320 × pages, so 2 pages gives 640.
		EngineProbe.callback(webView, "systemevent:pagingEnd?gap=20&pageWidth=320&numberOfPages=" + pages
				+ "&pageFactor=320&time=5&documentWidth=" + 320 * pages + "&heightFactor=460&end");
		shows(view, webView);
	}

	/** The engine's repaint timer (its own thread) shows the paged chapter in the web view: wait for that. */
	public static void shows(BookView view, WebView webView) throws InterruptedException
	{
		// Runs up to 100 rounds of idling the main looper and sleeping 20 ms, so the engine's
		// thread can post its work. The loop stops once no load is pending and the given web view
		// is the one shown; it does not fail when the rounds run out.
		for (int i = 0; i < 100 && (view.pendingLoad || view.mainWebView != webView); i++)
		{
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// One more idle runs whatever the last round posted.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** The last script the engine ran in the web view, answered as evaluateJavascript would. */
	@SuppressWarnings("unchecked")
	public static String answer(WebView webView, String result)
	{
		String script = shadowOf(webView).getLastEvaluatedJavascript();
		((ValueCallback<String>) shadowOf(webView).getLastEvaluatedJavascriptCallback()).onReceiveValue("\"" + result + "\"");
		// Runs what the callback posted before returning the script, so the caller can check what
		// the engine asked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return script;
	}
}
