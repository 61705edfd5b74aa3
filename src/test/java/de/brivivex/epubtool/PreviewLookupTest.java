/*
 * Drives two screens and reads back, after each step, the last URL the shadow web view was asked
 * to load. The first test goes from the folder list into the book editor and its preview dialog,
 * whose web view loads spine chapters as file URLs that its client answers from the archive. The
 * second checks that the web search activity builds its address from the chosen provider and the
 * word.
 */
package de.brivivex.epubtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;

/** The book preview (editor menu Show) and the web lookup. */
@RunWith(RobolectricTestRunner.class)
public class PreviewLookupTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Taps a dialog button and returns the web view's latest URL. When a tap changes nothing, the
	 * previous URL comes back, which is how the ends of the spine are detected.
	 */
	private static String click(Dialog dialog, WebView web, int id)
	{
		dialog.findViewById(id).performClick();
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void previewWalksTheSpineAndStopsAtItsEnds() throws Exception
	{
		TestBooks.write(new File(tmp.getRoot(), "Alpha.epub"), "2.0", "<dc:title>Alpha</dc:title>", 3, false);
		MainActivity main = MainActivityTest.start(tmp.getRoot());
		ArrayList<View> found = new ArrayList<>();
		// This finds the label view; the loop below climbs to the first ancestor with a click
		// listener, which is the list row.
		main.findViewById(R.id.recycler_view).findViewsWithText(found, "Alpha.epub", View.FIND_VIEWS_WITH_TEXT);
		View item = found.get(0);
		while (!item.hasOnClickListeners())
		{
			item = (View) item.getParent();
		}
		item.performClick();
		// Under Robolectric the row's click only records the intent, so the editor is built from
		// that intent by hand.
		Intent details = shadowOf(main).getNextStartedActivity();
		EpubDetailsPagerActivity editor = Robolectric.buildActivity(EpubDetailsPagerActivity.class, details).setup().get();
		assertTrue(shadowOf(editor).clickMenuItem(R.id.menuShowBook));
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = (WebView) dialog.findViewById(R.id.webview);
		assertTrue(MainActivityTest.texts(dialog.findViewById(R.id.simpleepubreaderTitle), new ArrayList<String>()).contains("Alpha"));

		// The first chapter is loaded, and its request is answered from the archive.
		final String first = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///text/ch1.xhtml", first);
		// getUrl returns the first chapter's address; the other methods return fixed values only
		// because the interface requires them.
		WebResourceRequest request = new WebResourceRequest()
		{
			public Uri getUrl() { return Uri.parse(first); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
		// The \A delimiter makes Scanner return the whole response stream as a single token,
		// decoded as UTF-8.
		String page = new Scanner(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request).getData(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("<h1>Chapter 1</h1>"));

		// Previous on the first chapter leaves the URL unchanged, just as the third Next on the
		// last chapter does below.
		assertEquals("file:///text/ch1.xhtml", click(dialog, web, R.id.simpleepubreaderPreviousChapter));
		assertEquals("file:///text/ch2.xhtml", click(dialog, web, R.id.simpleepubreaderNextChapter));
		assertEquals("file:///text/ch3.xhtml", click(dialog, web, R.id.simpleepubreaderNextChapter));
		assertEquals("file:///text/ch3.xhtml", click(dialog, web, R.id.simpleepubreaderNextChapter));
		// The first next-page tap moves one page on.
		assertEquals("javascript:$(\"body\").animate({scrollLeft: window.innerWidth * 1});", click(dialog, web, R.id.simpleepubreaderNextPage));
		// From the last chapter, Previous steps back one chapter per tap down to the first.
		assertEquals("file:///text/ch2.xhtml", click(dialog, web, R.id.simpleepubreaderPreviousChapter));
		assertEquals("file:///text/ch1.xhtml", click(dialog, web, R.id.simpleepubreaderPreviousChapter));
	}

	@Test
	public void lookupLoadsTheProviderAddressForTheWordAndForANewQuery()
	{
		// Stores provider index 3 as the last one used, so the activity opens with that provider;
		// the first URL shows the word appended to its address.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("LastSearchProvider", 3).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSearchActivity.class).putExtra("WWWSEARCH", "Haus");
		// setup also builds the options menu, which supplies the provider spinner and the search
		// view used below.
		ActivityController<WebSearchActivity> controller = Robolectric.buildActivity(WebSearchActivity.class, intent).setup();
		WebSearchActivity activity = controller.get();
		WebView web = (WebView) activity.findViewById(R.id.reader_search_webview);
		assertEquals("http://www.dict.cc/?s=Haus", shadowOf(web).getLastLoadedUrl());

		// Another provider is picked, then a new word is typed and submitted.
		Menu menu = shadowOf(activity).getOptionsMenu();
		((Spinner) menu.findItem(R.id.provider_spinner).getActionView()).setSelection(1);
		// Idling delivers the spinner's selection callback, which the platform posts rather than
		// calling at once.
		ShadowLooper.idleMainLooper();
		((SearchView) menu.findItem(R.id.action_web_search).getActionView()).setQuery("Baum", true);
		// The submitted query is loaded with the provider picked at index 1, not the one the
		// activity started with.
		assertEquals("https://en.wikipedia.org/wiki/Baum", shadowOf(web).getLastLoadedUrl());

		// After pause, the stored provider index is 1, the one picked above, in place of the 3 the
		// test began with.
		controller.pause();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("LastSearchProvider", 0));
	}
}
