/*
 * Runs BookViewActivity under Robolectric against a two-chapter book added to the library, then
 * queries the library database directly to check what the reader stored. EngineProbe plays the
 * engine's page side by hand: it reports paging for each web view and answers the page's script
 * calls during a long-press selection. The same Intent is then opened a second time to show that
 * stored counts and highlights are read back instead of being produced again. The assertions
 * depend on this order: open, page every chapter, select, highlight, destroy, reopen.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import de.brivivex.epubtool.RecordingWebView;
import de.brivivex.epubtool.TestBooks;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The library's side of the reader: the page counts and highlights BookViewActivity keeps per book. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ReaderLibraryTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The book opened from the library, its first chapter paged in two pages and shown. */
	private static ActivityController<BookViewActivity> open(Intent read) throws InterruptedException
	{
		// setup() takes the activity through create, start and resume, and idling the main looper
		// lets posted loading work run. Reporting the shown view as two pages is what lets the
		// later tap reach page 2.
		ActivityController<BookViewActivity> activity = Robolectric.buildActivity(BookViewActivity.class, read).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		BookView view = activity.get().bookView;
		EngineProbe.paged(view, view.mainWebView, 2);
		return activity;
	}

	/**
	 * Builds one caret report in the page script's format: a box 8 wide and 20 tall at left, in
	 * node 2 at the given offset. For example, caret(428, 14) has right=436, which is the right
	 * edge of the rectangle answered later.
	 */
	private static String caret(int left, int offset)
	{
		return "left=" + left + "&right=" + (left + 8) + "&top=100&bottom=120&char=c&index=2&offset=" + offset
				+ "&totallength=18&coc=" + offset + "&end";
	}

	/** The rows of the library table's columns for the book, one string each. */
	private static List<String> rows(BookDatabase database, String sql, int bookCode)
	{
		List<String> rows = new ArrayList<>();
		// The book code is bound as the only argument, so sql must contain exactly one '?'; the
		// try block closes the cursor.
		try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(bookCode)}))
		{
			while (cursor.moveToNext())
			{
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < cursor.getColumnCount(); i++)
				{
					// Columns are read as strings and joined by single spaces, so bookCode 7,
					// chapter 0 and count 2 read "7 0 2".
					row.append(i == 0 ? "" : " ").append(cursor.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** The reader's menus (the caller's part): told of the selection, nothing more. */
	@SuppressWarnings("unchecked")
	private static <T> T menu(Class<T> type)
	{
		// Every boolean method answers false and every other method null, so these proxies only
		// fit interfaces whose methods return boolean, void or objects; a null for another
		// primitive fails on unboxing.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
	}

	/**
	 * Opened from the library, the book's chapters are paged one after another and their counts land in the pagings
	 * table; a word selected on page 2 and highlighted with a note lands in the highlights table. Opened again, the
	 * counts are found there (nothing is paged again) and the highlight is handed back: the engine asks the page
	 * for its rectangles and keeps it among the page's highlight regions.
	 */
	@Test
	public void keepsPageCountsAndHighlightsPerBook() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File epub = TestBooks.write(new File(tmp.getRoot(), "Kept.epub"), "2.0", "<dc:title>Kept</dc:title>", 2, false);
		int code = ReaderLauncher.addToLibrary(app, epub.getPath()).bookCode;
		BookDatabase database = new BookDatabase(app);
		Intent read = new Intent(app, BookViewActivity.class).putExtra("BOOKCODE", code);

		ActivityController<BookViewActivity> first = open(read);
		BookView view = first.get().bookView;
		String base = EngineProbe.book(view).baseUrl + "/OEBPS/text/ch";
		int[] pages = {2, 3};
		for (int chapter = 0; chapter < 2; chapter++)
		{
			// Waits up to 100 rounds for the paging pass to load chapter n into nextWebView,
			// idling the looper and also sleeping so work that needs real time can advance.
			for (int i = 0; i < 100 && !(base + (chapter + 1) + ".xhtml").equals(EngineProbe.page(view.nextWebView)); i++)
			{
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(50);
			}
			// Chapter 1 reports 2 pages and chapter 2 reports 3, which become the two pagings rows
			// and the book's 2 + 3 = 5.
			EngineProbe.paged(view, view.nextWebView, pages[chapter]);
		}
		// The table is read only once the paging pass has ended.
		for (int i = 0; i < 100 && view.isAutoPlaying(); i++)
		{
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertEquals(List.of(code + " 0 2", code + " 1 3"), rows(database, "SELECT bookCode, chapterIndex, pageCount FROM pagings "
				+ "WHERE bookCode = ? ORDER BY chapterIndex", code));
		assertEquals(5, view.getNumberOfPagesInBook());

		view.setClickListener(menu(PageListener.class));
		view.setSelectionListener(menu(HighlightHandler.class));
		WebView shown = view.mainWebView;
		EngineProbe.tap(view, true);
		EngineProbe.longPress(view, 100, 110);
		// The long press asks getCarets, and the two carets cover offsets 8 to 14 of node 2. Text
		// is then fetched up to offset 15, one past the end caret, and the rectangles are fetched
		// for 8 to 14.
		assertTrue(EngineProbe.answer(shown, "#####" + caret(380, 8) + "&#####" + caret(428, 14) + "&#####FIN").startsWith("getCarets("));
		assertEquals("getTextByUniqueIndexes(2,8,2,15)", EngineProbe.answer(shown, "chapter"));
		assertEquals("getRects(2,8,2,14)", EngineProbe.answer(shown, "left=380&top=100&right=436&bottom=120&end"));
		view.highlightSelectedText(3, "A note");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		String highlights = "SELECT chapterIndex, startIndex, startOffset, endIndex, endOffset, color, text, note FROM highlights "
				+ "WHERE bookCode = ?";
		// The expected row is chapter 0, node 2 from offset 8 to 14, colour 3, the text and the
		// note.
		assertEquals(List.of("0 2 8 2 14 3 chapter A note"), rows(database, highlights, code));
		first.pause().stop().destroy();

		ActivityController<BookViewActivity> second = open(read);
		view = second.get().bookView;
		shown = view.mainWebView;
		// On reopening, the stored highlight's range is sent back to the page for its rectangles.
		assertEquals("getRects(2,8,2,14)", EngineProbe.answer(shown, "left=380&top=100&right=436&bottom=120&end"));
		assertEquals("chapter", view.annotationList.getRegion(0).segment.text);
		assertEquals(3, view.annotationList.getRegion(0).segment.color);
		// Three seconds would let a paging pass start if one were due. nextWebView stays empty and
		// the table keeps two rows, so the counts came from the table and nothing was paged again.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(view.isAutoPlaying());
		assertEquals(null, EngineProbe.page(view.nextWebView));
		assertEquals(5, view.getNumberOfPagesInBook());
		assertEquals(2, rows(database, "SELECT id FROM pagings WHERE bookCode = ?", code).size());
		second.pause().stop().destroy();
		database.close();
	}
}
