/*
 * End-to-end tests of the reading engine, which open a book in BookViewActivity, check its local
 * HTTP server and parser, and drive page and chapter moves through EngineProbe. RecordingWebView
 * is installed as the WebView shadow so that every URL, scripts included, can be inspected; page
 * picks the newest real page from that record. Robolectric runs no page script, so paged plays
 * back the script's paging report before any page move is tried. The reading position saved in
 * BookDatabase carries over from one open to the next.
 */
package de.brivivex.epubtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.reader.BookView;
import app.reader.EngineProbe;
import app.reader.EpubParser;
import de.brivivex.epubtool.skyReader.BookDatabase;
import de.brivivex.epubtool.skyReader.BookViewActivity;
import de.brivivex.epubtool.util.ReaderLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ReadBookTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shadow.extract returns this web view's RecordingWebView, which exists only because of the
	 * class's Config shadows.
	 */
	private static List<String> loaded(WebView webView)
	{
		return ((RecordingWebView) Shadow.extract(webView)).loaded;
	}

	/** The last page (not script) the web view was asked to load. */
	private static String page(WebView webView)
	{
		List<String> urls = loaded(webView);
		// Walks the record backwards so the newest non-script URL wins; returns null when nothing
		// but scripts, or nothing at all, was loaded.
		for (int i = urls.size() - 1; i >= 0; i--)
		{
			if (!urls.get(i).startsWith("javascript:"))
			{
				return urls.get(i);
			}
		}
		return null;
	}

	/**
	 * The web view's page has loaded and its script reports the chapter laid out in two pages.
	 */
	private static void paged(BookView view, WebView webView) throws InterruptedException
	{
		EngineProbe.paged(view, webView, 2);
		// Paging also requires that the page script was injected into this web view as a
		// javascript: URL.
		assertTrue(loaded(webView).contains("javascript:" + EngineProbe.pageScript()));
	}

	/**
	 * Shelf Read opens the book in the engine: its server answers on 127.0.0.1, the parser reads spine and TOC,
	 * the web view loads chapter 1 and gets the page script; after the script's paging report, taps on the right
	 * edge turn the page and, past the last page, show chapter 2; a tap on the left edge goes back to the last page
	 * of chapter 1; a TOC choice shows its chapter, on the page of its anchor, where swipes turn back and forward a
	 * page; closing stops the
	 * server and the next open starts where the reader left.
	 */
	@Test
	public void opensTheBookFromTheShelfInTheReader() throws Exception
	{
		// The 3 matches the three spine items and three TOC entries asserted below.
		File epub = TestBooks.write(new File(tmp.getRoot(), "Three.epub"), "2.0", "<dc:title>Three</dc:title>", 3, false);
		MainActivity activity = ShelfTest.startOnShelf(tmp.getRoot(), epub);
		ShelfTest.popup(activity, 0, R.id.menu_booksLibraryPopupRead);
		Intent read = shadowOf(activity).getNextStartedActivity();
		ActivityController<BookViewActivity> reader = Robolectric.buildActivity(BookViewActivity.class, read).setup();
		BookView view = reader.get().bookView;
		// A one-second idle lets the server start and the first chapter begin loading before
		// anything is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		EpubParser book = EngineProbe.book(view);
		// The book is served over HTTP on the loopback address; the fetch below uses a real URL
		// connection to prove that the server answers.
		assertTrue(book.baseUrl, book.baseUrl.startsWith("http://127.0.0.1:"));
		String chapter = book.baseUrl + "/OEBPS/text/ch";
		try (InputStream in = new URL(chapter + "1.xhtml").openStream())
		{
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Text of chapter 1."));
		}
		assertEquals(3, book.spineItems.size());
		assertEquals(3, book.navigation.getCount());
		assertEquals("Chapter 3", book.navigation.getQueuedPage(2).title);

		WebView first = EngineProbe.shown(view);
		assertEquals(chapter + "1.xhtml", page(first));
		paged(view, first);
		assertEquals(0, EngineProbe.pageIndex(view));

		// true taps the right edge. The first tap goes from page 0 to 1; the second goes past the
		// last of two pages into chapter 2, which loads in another web view held at index 1.
		EngineProbe.tap(view, true);
		assertEquals(1, EngineProbe.pageIndex(view));
		EngineProbe.tap(view, true);
		assertEquals(1, EngineProbe.chapterIndex(view));
		WebView second = EngineProbe.holding(view, 1);
		assertEquals(chapter + "2.xhtml", page(second));
		// Chapter 2 reports four pages. Once it is paged, loading is over and its web view
		// replaces the first one on screen.
		EngineProbe.paged(view, second, 4);
		assertTrue(loaded(second).contains("javascript:" + EngineProbe.pageScript()));
		assertFalse(EngineProbe.loading(view));
		assertEquals(second, EngineProbe.shown(view));
		assertEquals(0, EngineProbe.pageIndex(view));

		// A left-edge tap on page 0 of chapter 2 goes back to index 1 of chapter 1, which is its
		// last page.
		EngineProbe.tap(view, false);
		assertEquals(0, EngineProbe.chapterIndex(view));
		EngineProbe.shows(view, first);
		assertEquals(first, EngineProbe.shown(view));
		assertEquals(1, EngineProbe.pageIndex(view));

		// The TOC entry text/ch2.xhtml#sec2: chapter 2, and the page script is asked for the page of sec2 (page 3)
		view.navigateTo(book.navigation.getQueuedPage(1));
		EngineProbe.shows(view, second);
		// The engine asks for the anchor's page by script with a callback instead of a URL load,
		// so the callback is captured from the shadow.
		assertEquals("getPageIndexById3('sec2')", shadowOf(second).getLastEvaluatedJavascript());
		@SuppressWarnings("unchecked")
		ValueCallback<String> pageOfAnchor = (ValueCallback<String>) shadowOf(second).getLastEvaluatedJavascriptCallback();
		// Answering as the script would, with "2", puts the view on page index 2 of chapter 2.
		pageOfAnchor.onReceiveValue("2");
		assertEquals(1, EngineProbe.chapterIndex(view));
		assertEquals(2, EngineProbe.pageIndex(view));

		view.navigateTo(book.navigation.getQueuedPage(2));
		assertEquals(2, EngineProbe.chapterIndex(view));
		// Chapter 3 loads in a third web view, held at index 2.
		WebView third = EngineProbe.holding(view, 2);
		assertEquals(chapter + "3.xhtml", page(third));
		paged(view, third);
		assertEquals(third, EngineProbe.shown(view));
		EngineProbe.tap(view, true);
		assertEquals(1, EngineProbe.pageIndex(view));
		// A swipe with false turns back one page, and a swipe with true turns forward one page.
		EngineProbe.swipe(view, false);
		assertEquals(0, EngineProbe.pageIndex(view));
		EngineProbe.swipe(view, true);
		assertEquals(1, EngineProbe.pageIndex(view));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Tearing the activity down must stop the server, so the same chapter URL must now refuse
		// the connection.
		reader.pause().stop().destroy();
		try (InputStream in = new URL(chapter + "1.xhtml").openStream())
		{
			fail("the server still answers");
		}
		catch (java.net.ConnectException e)
		{
		}

		// The library keeps the position (chapter 3 of 3, page 2 of 2): the next open lands there.
		assertEquals(83, new BookDatabase(activity).searchBooks(3, null).get(0).progress);
		// The activity is built again from the same Read intent, so it reopens the book from its
		// saved position.
		view = Robolectric.buildActivity(BookViewActivity.class, read).setup().get().bookView;
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, EngineProbe.chapterIndex(view));
		WebView reopened = EngineProbe.shown(view);
		assertEquals(EngineProbe.book(view).baseUrl + "/OEBPS/text/ch3.xhtml", page(reopened));
		paged(view, reopened);
		// Once paged, the reopened chapter sits on index 1, the page it was left on.
		assertEquals(1, EngineProbe.pageIndex(view));
		view.destroy();
	}

	/** A three-chapter book in the library, its reading position kept at that fraction, opened in the reader. */
	private BookView open(double position) throws Exception
	{
		File epub = TestBooks.write(new File(tmp.getRoot(), "Three.epub"), "2.0", "<dc:title>Three</dc:title>", 3, false);
		Application app = RuntimeEnvironment.getApplication();
		// The bookCode returned keys both the saved location and the reader intent built below.
		int code = ReaderLauncher.addToLibrary(app, epub.getPath()).bookCode;
		// The position is stored as a fraction of the whole book before the reader opens, so the
		// reader starts from it.
		new BookDatabase(app).saveLocation(code, position);
		BookView view = Robolectric.buildActivity(BookViewActivity.class,
				new Intent(app, BookViewActivity.class).putExtra("BOOKCODE", code)).setup().get().bookView;
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return view;
	}

	/**
	 * A book left just short of its end (within the engine's rounding) opens on the last page of its last
	 * chapter; there the end index of the page is -1 while the page script gives no answer.
	 */
	@Test
	public void opensJustShortOfTheEndOnTheLastChapter() throws Exception
	{
		// A fraction this close to 1 still maps to chapter index 2, and, once the chapter is
		// paged, to its last page.
		BookView view = open(0.9999999);
		assertEquals(2, EngineProbe.chapterIndex(view));
		paged(view, EngineProbe.shown(view));
		assertEquals(1, EngineProbe.pageIndex(view));

		int[] end = {0};
		// The call runs on a daemon thread with a five-second join, so a call that waits on the
		// script cannot hang the test. The array holds the result because a lambda cannot assign a
		// local variable; if the call never returns, end stays 0 and the check fails.
		Thread ask = new Thread(() -> end[0] = view.getEndIndexInPage());
		ask.setDaemon(true);
		ask.start();
		ask.join(5000);
		assertEquals(-1, end[0]);
		view.destroy();
	}

	/** A link tapped in the shown chapter (the page script's report of it) shows the chapter it links to. */
	@Test
	public void aLinkTapShowsTheLinkedChapter() throws Exception
	{
		BookView view = open(0);
		paged(view, EngineProbe.shown(view));

		// Delivers the message the page script would send for a tap on a link to ch3.xhtml; the
		// engine then loads chapter index 2.
		EngineProbe.callback(EngineProbe.shown(view), "systemevent:link?href=ch3.xhtml&time=5");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, EngineProbe.chapterIndex(view));
		assertEquals(EngineProbe.book(view).baseUrl + "/OEBPS/text/ch3.xhtml", page(EngineProbe.holding(view, 2)));
		view.destroy();
	}
}
