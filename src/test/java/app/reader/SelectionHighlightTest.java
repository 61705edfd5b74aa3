/*
 * Drives the reader's text selection and highlighting end to end under Robolectric, with the page
 * script's replies fed in by hand. open() stores a generated two-chapter book in the library and
 * starts the reading activity on it. It also installs listener proxies made by caller(). Every
 * listener call is recorded in the parallel lists told and with. Highlights passed to addPage are
 * kept and handed back by getPage for their chapter, so a redraw after a chapter change reads them
 * back as a real caller's would. Each test answers the engine's script queries through EngineProbe
 * in the order the engine asks them, then checks the listener calls with last().
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.webkit.WebView;

import app.reader.model.BookEntry;
import de.brivivex.epubtool.TestBooks;
import de.brivivex.epubtool.skyReader.BookDatabase;
import de.brivivex.epubtool.skyReader.BookViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Installs the ScaledWebView shadow for every WebView the reader creates, so script rectangles
 * reach the listeners unscaled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelectionHighlightTest.ScaledWebView.class)
public class SelectionHighlightTest
{
	/** A web view showing its page at scale 1 (one CSS pixel a view pixel), as a renderer would report. */
	@Implements(WebView.class)
	public static class ScaledWebView extends ShadowWebView
	{
		@Implementation
		protected float getScale()
		{
			return 1f;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What the caller's listeners were told, by method name, and with what. */
	private final List<String> told = new ArrayList<>();
	/**
	 * Kept index-aligned with told: entry i holds the arguments of call i, or null for a call
	 * without arguments, as a dynamic proxy passes null then.
	 */
	private final List<Object[]> with = new ArrayList<>();
	/** The caller's highlights (what it hands back for a chapter). */
	private final List<ContentPage> kept = new ArrayList<>();

	@SuppressWarnings("unchecked")
	private <T> T caller(Class<T> type)
	{
		// Every interface method of type is routed to this handler; Object's own methods are
		// answered first so the proxy can be compared or hashed without being recorded as a
		// listener call.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class)
			{
				// equals is identity, hashCode a constant 0, and toString the interface name.
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
			}
			told.add(method.getName());
			with.add(args);
			// Highlights the reader saves are remembered so that a later getPage can return them.
			if (method.getName().equals("addPage"))
			{
				kept.add((ContentPage) args[0]);
			}
			if (method.getName().equals("getPage"))
			{
				// A fresh list holds only the kept highlights whose chapterIndex matches the
				// requested chapter; a highlight saved in the first chapter is not returned for
				// the second, which is why annotationList is empty there.
				PageList list = new PageList();
				for (ContentPage highlight : kept)
				{
					if (highlight.chapterIndex == (Integer) args[0])
					{
						list.addPage(highlight);
					}
				}
				return list;
			}
			// Other calls answer false for a boolean result and null for anything else.
			return method.getReturnType() == boolean.class ? false : null;
		});
	}

	/** The arguments of the last call of that name. */
	private Object[] last(String name)
	{
		// lastIndexOf picks the latest call of that name; the same index in with holds its
		// arguments, and the assertion message lists every recorded call when the name never came.
		int i = told.lastIndexOf(name);
		assertTrue(name + " not told: " + told, i >= 0);
		return with.get(i);
	}

	/** Opens a two-chapter book from the library in the reader, the caller's listeners set, chapter 1 paged in two pages. */
	private BookView open() throws Exception
	{
		File epub = TestBooks.write(new File(tmp.getRoot(), "Marks.epub"), "2.0", "<dc:title>Marks</dc:title>", 2, false);
		BookEntry entry = new BookEntry();
		entry.filePath = epub.getPath();
		entry.fileName = epub.getName();
		entry.title = "Marks";
		// saveBook returns the code the activity reads back from the BOOKCODE extra to find this
		// entry.
		int code = new BookDatabase(RuntimeEnvironment.getApplication()).saveBook(entry);
		Intent read = new Intent(RuntimeEnvironment.getApplication(), BookViewActivity.class).putExtra("BOOKCODE", code);
		BookView view = Robolectric.buildActivity(BookViewActivity.class, read).setup().get().bookView;
		// All three proxies share this test's lists, so calls from any of them are ordered
		// together in told.
		view.setHighlightListener(caller(BitmapPageCache.class));
		view.setSelectionListener(caller(HighlightHandler.class));
		view.setClickListener(caller(PageListener.class));
		// One second of main-looper time lets the work posted during setup run before paging is
		// forced.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The shown web view reports chapter 1 as laid out in 2 pages; the page indexes and
		// positions asserted below depend on that count.
		EngineProbe.paged(view, EngineProbe.shown(view), 2);
		return view;
	}


	/** getCaret's answer for the character at offset in element index, its box from left. */
	private static String caret(int left, int index, int offset)
	{
		// The box is always 8 pixels wide: caret(380, 2, 8) gives 380..388 for offset 8 of element
		// 2, and caret(428, 2, 14) gives 428..436.
		return "left=" + left + "&right=" + (left + 8) + "&top=100&bottom=120&char=c&index=" + index + "&offset=" + offset
				+ "&totallength=18&coc=" + offset + "&end";
	}

	/**
	 * On the second page of chapter 1 a long press selects a word: the handler gets its text, element indexes and
	 * first rectangle; highlighting it in colour 3 with a note tells the caller's highlight listener, with the
	 * position in chapter and book; after chapter 2 and back, the engine asks the page for the rectangles of what
	 * the caller hands back for chapter 1, and a tap there reports the tap point and that highlight's text; a tap in
	 * the edge band turns the page.
	 */
	@Test
	public void selectsHighlightsRedrawsAndReportsATap() throws Exception
	{
		BookView view = open();
		WebView first = EngineProbe.shown(view);
		// true turns forward, moving from page 0 to page 1 of chapter 1.
		EngineProbe.tap(view, true);
		assertEquals(1, EngineProbe.pageIndex(view));

		EngineProbe.longPress(view, 100, 110);
		// The long press asks for the carets at the touch point; the two caret records, joined by
		// ##### and closed by FIN, mark the first and last character of the word.
		assertEquals("getCarets(100,110)", EngineProbe.answer(first, "#####" + caret(380, 2, 8) + "&#####" + caret(428, 2, 14) + "&#####FIN"));
		// The text is read with an end one past the last caret's offset (14 + 1 = 15), while the
		// rectangles below use 14 itself.
		assertEquals("getTextByUniqueIndexes(2,8,2,15)", EngineProbe.answer(first, "chapter"));
		assertEquals("getRects(2,8,2,14)", EngineProbe.answer(first, "left=380&top=100&right=436&bottom=120&end"));
		ContentPage selection = (ContentPage) last("drawSelection")[0];
		assertEquals("chapter", selection.text);
		assertEquals(2, selection.startIndex);
		assertEquals(8, selection.startOffset);
		assertEquals(14, selection.endOffset);
		// The document rectangle 380..436 lies on page 1 of 320-pixel pages, so the handler gets
		// it shifted by 320: 60..116.
		assertEquals(new Rect(60, 100, 116, 120), last("drawSelection")[1]);

		view.highlightSelectedText(3, "A note");
		// addPage is checked only after 100 ms of looper time, so posted work has reached the
		// listener.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ContentPage highlight = (ContentPage) last("addPage")[0];
		assertEquals("chapter", highlight.text);
		assertEquals(3, highlight.color);
		assertEquals("A note", highlight.note);
		// Page 1 of 2 gives 1/2 = 0.5 in the chapter, and that half of the first of two chapters
		// gives (0 + 0.5) / 2 = 0.25 in the book.
		assertEquals(0.5, highlight.pagePositionInChapter, 1e-9);
		assertEquals(0.25, highlight.pagePositionInBook, 1e-9);

		EngineProbe.tap(view, true);
		// Turning past the last page loads chapter 2 into the web view held at slot 1, which must
		// be paged before the view settles on it.
		WebView second = EngineProbe.holding(view, 1);
		EngineProbe.paged(view, second, 2);
		assertEquals(0, view.annotationList.size());
		// Turning back from page 0 of chapter 2 lands on the last page of chapter 1, index 1, in
		// the first web view.
		EngineProbe.tap(view, false);
		EngineProbe.shows(view, first);
		assertEquals(1, EngineProbe.pageIndex(view));
		// Re-entering chapter 1 asks for the rectangles of the highlight getPage handed back, and
		// the region built from them keeps that same object as its segment.
		assertEquals("getRects(2,8,2,14)", EngineProbe.answer(first, "left=380&top=100&right=436&bottom=120&end"));
		assertEquals(highlight, view.annotationList.getRegion(0).segment);

		// x=90 at y=110 falls inside the highlight's page box 60..116 by 100..120, so the caller
		// is told the tap point and the highlight's text.
		EngineProbe.callback(first, "systemevent:click?x=90&y=110&type=1&end");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList(90, 110, "chapter"), Arrays.asList(last("onDictionary")));

		// a click by the edge turns no page until the caller sets the band (a ratio of the width, half on each side)
		EngineProbe.callback(first, "systemevent:click?x=10&y=110&type=1&end");
		assertEquals(1, EngineProbe.pageIndex(view));
		// For a 320-pixel width, 0.25 gives an 80-pixel band, 40 pixels at each edge, so x=10 now
		// falls in the left band and turns back to page 0.
		view.setNavigationAreaWidthRatio(0.25f);
		EngineProbe.callback(first, "systemevent:click?x=10&y=110&type=1&end");
		assertEquals(0, EngineProbe.pageIndex(view));
		view.destroy();
	}

	/**
	 * The script's rectangles are "###"-separated records in document pixels; each lands on the page its left edge
	 * falls on (320-pixel pages here), at its place in that page; short, undefined or unended records are dropped, and a
	 * right edge that wraps onto the next page ends at the page's right edge.
	 */
	@Test
	public void regionsLandOnTheirPage() throws Exception
	{
		BookView view = open();
		// Split on ###: the first record is kept; the undefined one, the short left=1&end and the
		// empty record between the doubled separators are dropped; the last lacks &end and is
		// dropped as well.
		RegionList regions = new RegionList("left=700&top=10&right=760&bottom=30&end###left=undefined&top=0&right=1&bottom=2&end"
				+ "###left=1&end######left=630&top=40&right=650&bottom=60&end###left=700&top=10&right=760&bottom=30", view, false);
		assertEquals(2, regions.size());
		// 700 lies in page 2's span 640..960, so left 700 and right 760 become 60 and 120 on that
		// page.
		assertEquals(2, regions.getRegion(0).pageIndex);
		assertEquals(new Rect(60, 10, 120, 30), regions.getRegion(0).toRect());
		assertEquals(1, regions.getRegion(1).pageIndex);
		// 630 is on page 1 and becomes 310, but 650 crosses into page 2, so the right edge is
		// clamped to the page's right edge, the view width less 5.
		assertEquals(new Rect(310, 40, view.getWidth() - 5, 60), regions.getRegion(1).toRect());
		// Only two records survive, and getRegion answers null past the end rather than throwing.
		assertNull(regions.getRegion(2));
		view.destroy();
	}

	/**
	 * Handles dragged past each other: the text and rectangles are asked from the earlier end (handle 1 here) to
	 * the later one, and the released end handle reports that range; a selection query keeps that range.
	 */
	@Test
	public void aBackwardSelectionIsReadFromItsEarlierEnd() throws Exception
	{
		BookView view = open();
		WebView first = EngineProbe.shown(view);
		// Handle 0 is placed after handle 1 in the text, so the handles are crossed; the earlier
		// end, offset 3, carries isFirst and sits in the second slot.
		SelectionHandle later = new SelectionHandle();
		later.elementIndex = 2;
		later.charOffset = 9;
		SelectionHandle earlier = new SelectionHandle();
		earlier.elementIndex = 2;
		earlier.charOffset = 3;
		earlier.isFirst = true;
		view.selectionView.handles[0] = later;
		view.selectionView.handles[1] = earlier;
		// After onPageChangedNext the view reads the selection again, and the queries below show
		// it ordered from offset 3 to 9, with the text end at 9 + 1 = 10.
		view.onPageChangedNext();
		assertEquals("getTextByUniqueIndexes(2,3,2,10)", EngineProbe.answer(first, "t of ch"));
		assertEquals("getRects(2,3,2,9)", EngineProbe.answer(first, "left=24&top=100&right=80&bottom=120&end"));
		ContentPage range = (ContentPage) last("drawOverlay")[0];
		assertEquals("t of ch", range.text);
		assertEquals(3, range.startOffset);
		assertEquals(9, range.endOffset);
		// Redrawn handles go to drawOverlay; drawSelection, which the long press used, is not
		// called here.
		assertFalse(told.contains("drawSelection"));

		// fetchSelection fills selectionInfo with the same ordered range: element 2, offset 3, to
		// element 2, offset 9.
		SelectionQuery query = new SelectionQuery(view, view);
		query.fetchSelection();
		assertEquals(Arrays.asList(2, 3, 2, 9), Arrays.asList(query.selectionInfo.startX, query.selectionInfo.startY,
				query.selectionInfo.endX, query.selectionInfo.endY));
		view.destroy();
	}
}
