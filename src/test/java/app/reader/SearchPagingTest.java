/*
 * Opens a three-chapter book in BookViewActivity and plays the page side by hand through
 * EngineProbe and the shadowed web views, checking the calls the engine makes in response. One
 * test follows a search through prevWebView: load a chapter, inject the page script, report
 * paging, answer findAll, then move to the next chapter. It then jumps to hits by gotoSelection
 * and highlightSearch. The other test turns on global pagination, collects each chapter's paging
 * report in a local store, and checks book-wide page numbers as pages are turned. In both tests,
 * open runs the caller's setup before the first chapter's paging is reported, so listeners are in
 * place before the engine reacts.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SearchPagingTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A three-chapter book opened in the reader as the shelf's Read opens it, set up by the caller, chapter 1 paged. */
	private BookView open(java.util.function.Consumer<BookView> setUp) throws Exception
	{
		File epub = TestBooks.write(new File(tmp.getRoot(), "Three.epub"), "2.0", "<dc:title>Three</dc:title>", 3, false);
		Application app = RuntimeEnvironment.getApplication();
		ReaderLauncher.addToLibrary(app, epub.getPath());
		// The book code is read back from the library's first search result rather than taken from
		// addToLibrary's return value.
		int code = new BookDatabase(app).searchBooks(3, null).get(0).bookCode;
		Intent read = new Intent(app, BookViewActivity.class).putExtra("BOOKCODE", code);
		BookView view = Robolectric.buildActivity(BookViewActivity.class, read).setup().get().bookView;
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// setUp runs before the shown view reports its paging, which is what starts the engine's
		// work after the first layout.
		setUp.accept(view);
		EngineProbe.paged(view, view.mainWebView, 2);
		return view;
	}

	/**
	 * Searching "chapter" loads each chapter in the search view; after the script's paging report the engine asks
	 * findAll and, given its answer, reports each hit with its chapter, then the chapter's end, then goes on; after
	 * the last chapter the search ends. Going to a hit of chapter 3 loads that chapter and lands on the hit's page;
	 * highlighting a hit of chapter 1 loads that chapter and lands on its first page, the one holding the hit.
	 */
	@Test
	public void searchesEachChapterAndGoesToAHit() throws Exception
	{
		BookView view = open(v -> {});
		List<String> heard = new ArrayList<>();
		List<NodeInfo> hits = new ArrayList<>();
		// Records every event in arrival order, so the assertion checks both content and order.
		view.setSearchListener(new SearchListener()
		{
			public void onSearchResult(NodeInfo result)
			{
				hits.add(result);
				heard.add("hit " + result.chapterIndex + " " + result.nodeIndex + " " + result.text);
			}

			public void onChapterSearched(NodeInfo result)
			{
				heard.add("chapter " + result.chapterIndex);
			}

			public void onSearchFinished(NodeInfo result)
			{
				heard.add("end " + result.totalHits);
			}

			public void onSearchItem(NodeInfo item)
			{
			}
		});
		String base = EngineProbe.book(view).baseUrl + "/OEBPS/text/ch";
		// The search loads each chapter into prevWebView.
		WebView search = view.prevWebView;
		view.loadDocument("Chapter");
		// The engine moves to the next chapter only after findAll is answered, which is why each
		// pass of the loop finds chapter n already loaded.
		for (int chapter = 1; chapter <= 3; chapter++)
		{
			assertEquals(base + chapter + ".xhtml", EngineProbe.page(search));
			EngineProbe.pageFinished(search);
			assertTrue(((RecordingWebView) Shadow.extract(search)).loaded.contains("javascript:" + PageScripts.buildPageScript()));
			EngineProbe.callback(search, "systemevent:pagingEnd?gap=20&pageWidth=320&numberOfPages=2&pageFactor=320&time=5"
					+ "&documentWidth=640&heightFactor=460&end");
			// The search term passed to loadDocument reaches the page unchanged inside findAll.
			assertEquals("findAll('Chapter')", shadowOf(search).getLastEvaluatedJavascript());
			// findAll's answer as evaluateJavascript hands it on: a JSON string of index#####start#####end#####
			// position#####node#####text, one hit per "=====".
			shadowOf(search).getLastEvaluatedJavascriptCallback().onReceiveValue("\"1#####0#####6#####0#####H1#####Chapter "
					+ chapter + " Text of chapter " + chapter + ".=====2#####8#####14#####10#####P#####Chapter " + chapter
					+ " Text of chapter " + chapter + ".=====\"");
		}
		// Idling lets any posted listener calls arrive before the events are compared.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		List<String> expected = new ArrayList<>();
		// Chapter files count from 1 and chapterIndex from 0: each chapter gives two hits, then
		// its chapter event, and the end reports 3 × 2 = 6 hits.
		for (int chapter = 0; chapter < 3; chapter++)
		{
			expected.add("hit " + chapter + " 1 Chapter " + (chapter + 1) + " Text of chapter " + (chapter + 1) + ".");
			expected.add("hit " + chapter + " 2 Chapter " + (chapter + 1) + " Text of chapter " + (chapter + 1) + ".");
			expected.add("chapter " + chapter);
		}
		expected.add("end 6");
		assertEquals(expected, heard);

		// hits.get(5) is the second hit of chapter index 2, node 2, offsets 8 to 14, and pageIndex
		// 1 asks for its second page.
		ContentPage hit = new ContentPage();
		hit.chapterIndex = hits.get(5).chapterIndex;
		hit.startIndex = hit.endIndex = hits.get(5).nodeIndex;
		hit.startOffset = hits.get(5).startOffset;
		hit.endOffset = hits.get(5).endOffset;
		hit.pageIndex = 1;
		view.gotoSelection(hit);
		assertEquals(2, view.chapterIndex);
		// gotoSelection loads that chapter into another view, which becomes the main view once it
		// reports 2 pages and lands on page index 1.
		WebView third = EngineProbe.holding(view, 2);
		assertEquals(base + "3.xhtml", EngineProbe.page(third));
		EngineProbe.paged(view, third, 2);
		assertEquals(third, view.mainWebView);
		assertEquals(1, view.pageIndex);

		// hits.get(1) is chapter 0's second hit, so chapter 0 is loaded again and the view lands
		// on its first page.
		view.highlightSearch(hits.get(1), new ArrayList<>(hits), 0xffffff00);
		assertEquals(0, view.chapterIndex);
		WebView first = EngineProbe.holding(view, 0);
		EngineProbe.paged(view, first, 2);
		assertEquals(first, view.mainWebView);
		assertEquals(0, view.pageIndex);
		view.destroy();
	}

	/**
	 * With global pagination on, once the shown chapter is laid out the engine pages each chapter in its paging view;
	 * each paging report reaches the paging callback, whose counts (kept by the caller's store) give the book's page
	 * count, and the page number in the book (asked of the engine, and told to the page listener) follows the
	 * chapter's pages as the reader turns them.
	 */
	@Test
	public void numbersThePagesAcrossTheBook() throws Exception
	{
		List<PageState> kept = new ArrayList<>();
		// Stands in for the caller's store: onPaged keeps every report in order, and findPage
		// returns the offset of the first kept state that isSamePage matches, or 0 if none does.
		// The remaining methods ignore their calls.
		class Store implements PagingListener, PageStateStore
		{
			public void onPaged(PageState state)
			{
				kept.add(state);
			}

			public int findPage(PageState settings)
			{
				for (PageState state : kept)
				{
					if (state.isSamePage(settings))
					{
						return state.offset;
					}
				}
				return 0;
			}

			public void savePage(PageState state)
			{
			}

			public void setPageIndex(int i)
			{
			}

			public void setChapter(int i)
			{
			}
		}
		Store store = new Store();
		List<PageInfo> reported = new ArrayList<>();
		BookView view = open(v -> {
			v.setGlobalPagination(true);
			v.setPagingListener(store);
			v.setPageStateStore(store);
			v.setPageMovedListener(new PageSwitchListener()
			{
				public void onPageLoaded(PageInfo page)
				{
					reported.add(page);
				}

				public void onPageChanged(int chapterIndex)
				{
				}

				public void onLoadingChanged(boolean loading)
				{
				}
			});
		});
		String base = EngineProbe.book(view).baseUrl + "/OEBPS/text/ch";
		// The paging pass loads each chapter into nextWebView.
		WebView paging = view.nextWebView;
		int[] pages = {2, 3, 4};
		for (int chapter = 0; chapter < 3; chapter++)
		{
			for (int i = 0; i < 100 && !(base + (chapter + 1) + ".xhtml").equals(EngineProbe.page(paging)); i++)
			{
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(50);
			}
			assertEquals(base + (chapter + 1) + ".xhtml", EngineProbe.page(paging));
			EngineProbe.pageFinished(paging);
			assertTrue(((RecordingWebView) Shadow.extract(paging)).loaded.contains("javascript:" + PageScripts.buildPageScript()));
			EngineProbe.callback(paging, "systemevent:pagingEnd?gap=20&pageWidth=320&numberOfPages=" + pages[chapter]
					+ "&pageFactor=320&time=5&documentWidth=640&heightFactor=460&end");
			// Each report is kept as soon as it arrives, and the state's offset carries that
			// chapter's page count.
			assertEquals(chapter + 1, kept.size());
			assertEquals(pages[chapter], kept.get(chapter).offset);
		}
		for (int i = 0; i < 100 && view.isAutoPlaying(); i++)
		{
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// 2 + 3 + 4 = 9 pages in the book.
		assertEquals(9, view.getNumberOfPagesInBook());
		// The tap moves to page 2 of chapter 1, which has index 1 in the book because the book
		// index counts from 0.
		EngineProbe.tap(view, true);
		PageInfo info = view.getPageInformation();
		assertEquals(0, info.chapterIndex);
		assertEquals(1, info.pageIndexInBook);
		assertEquals(9, info.numberOfPagesInBook);

		// The second tap passes the end of chapter 1's two pages and loads chapter 2, reported as
		// 3 pages; the third tap reaches its second page. Its book index is 2 pages of chapter 1
		// plus 1, giving 3.
		EngineProbe.tap(view, true);
		EngineProbe.paged(view, EngineProbe.holding(view, 1), 3);
		EngineProbe.tap(view, true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// the page the listener is told of: page 2 of chapter 2, page 4 of 9 in the book
		info = reported.get(reported.size() - 1);
		assertEquals(1, info.chapterIndex);
		assertEquals(1, info.pageIndex);
		assertEquals(3, info.pageIndexInBook);
		assertEquals(9, info.numberOfPagesInBook);
		view.destroy();
	}
}
