/*
 * Runs BookViewActivity with its own listeners and web views shadowed at scale 1, so scroll
 * positions and tap coordinates match page pixels. After the book is opened and paged, a
 * long-press selection is answered through EngineProbe, a colour is picked in the reader's dialog,
 * and the result is checked in the database and in what highlightView draws. A tap on the
 * highlight then starts WebSearchActivity for the word, and a large backward scroll moves back one
 * page.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.TestBooks;
import de.brivivex.epubtool.WebSearchActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The reader's own side of selecting text: no listeners but BookViewActivity's (pages shown at scale 1, so rectangles and taps have their place). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelectionHighlightTest.ScaledWebView.class)
public class SelectInReaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds one caret report as the page script sends it: a box 8 wide and 20 tall at left, in
	 * node 2 at offset.
	 */
	private static String caret(int left, int offset)
	{
		return "left=" + left + "&right=" + (left + 8) + "&top=100&bottom=120&char=c&index=2&offset=" + offset
				+ "&totallength=18&coc=" + offset + "&end";
	}

	/**
	 * A long press on page 2 selects a word; the reader offers the engine's five colours, and the one tapped
	 * (Blue, colour 2) makes the highlight, kept in the library's highlights table and drawn blue; a tap on it
	 * looks its text up on the web with the chosen provider. A scroll back by more than a page moves back one page.
	 */
	@Test
	public void aSelectionIsHighlightedInTheColourChosenAndATapLooksItUp() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File epub = TestBooks.write(new File(tmp.getRoot(), "Pick.epub"), "2.0", "<dc:title>Pick</dc:title>", 2, false);
		int code = ReaderLauncher.addToLibrary(app, epub.getPath()).bookCode;
		BookDatabase database = new BookDatabase(app);
		ActivityController<BookViewActivity> reader = Robolectric.buildActivity(BookViewActivity.class,
				new Intent(app, BookViewActivity.class).putExtra("BOOKCODE", code)).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		BookView view = reader.get().bookView;
		WebView shown = EngineProbe.shown(view);
		EngineProbe.paged(view, shown, 2);
		EngineProbe.tap(view, true);
		// At scale 1, the tap to page 2 scrolls one page width of 320 pixels.
		assertEquals(320, shown.getScrollX());

		EngineProbe.longPress(view, 100, 110);
		assertTrue(EngineProbe.answer(shown, "#####" + caret(380, 8) + "&#####" + caret(428, 14) + "&#####FIN").startsWith("getCarets("));
		assertEquals("getTextByUniqueIndexes(2,8,2,15)", EngineProbe.answer(shown, "chapter"));
		assertEquals("getRects(2,8,2,14)", EngineProbe.answer(shown, "left=380&top=100&right=436&bottom=120&end"));
		// Item 2 of the colour list is Blue, and clicking it saves colour 2.
		AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Blue", shadowOf(colours).getItems()[2].toString());
		shadowOf(colours).clickOnItem(2);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		try (Cursor row = database.getReadableDatabase().rawQuery("SELECT color, text FROM highlights WHERE bookCode = ?",
				new String[]{String.valueOf(code)}))
		{
			assertEquals(1, row.getCount());
			row.moveToFirst();
			assertEquals(2, row.getInt(0));
			assertEquals("chapter", row.getString(1));
		}
		List<Integer> painted = new ArrayList<>();
		// The canvas records the paint colour of each rectangle it is asked to draw; the single
		// entry means exactly one rectangle, painted in the colour kept for index 2.
		view.highlightView.onDraw(new Canvas()
		{
			@Override
			public void drawRect(Rect rect, Paint paint)
			{
				painted.add(paint.getColor());
			}
		});
		assertEquals(Arrays.asList(0x5594e5ff), painted);

		// The provider is stored before the tap, so the lookup started by the tap uses it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("LastSearchProvider", 3).commit();
		// The highlight spans 380 to 436 on the page, which is 60 to 116 after the 320 scroll. The
		// click at x 90, y 110 falls inside it, between top 100 and bottom 120.
		EngineProbe.callback(shown, "systemevent:click?x=90&y=110&type=1&end");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent lookup = shadowOf(reader.get()).getNextStartedActivity();
		assertEquals(WebSearchActivity.class.getName(), lookup.getComponent().getClassName());
		assertEquals("chapter", lookup.getStringExtra("WWWSEARCH"));
		WebSearchActivity search = Robolectric.buildActivity(WebSearchActivity.class, lookup).setup().get();
		// The loaded address ends with the selected word as the query.
		assertEquals("http://www.dict.cc/?s=chapter", shadowOf((WebView) search.findViewById(R.id.reader_search_webview)).getLastLoadedUrl());

		// A scroll back by more than a page moves back one page.
		view.scrollByDelta(-1000);
		// The −1000 scroll is three page widths, yet the view only goes from page 2 back to page
		// 1, at scroll 0.
		assertEquals(0, shown.getScrollX());
		reader.pause().stop().destroy();
	}
}
