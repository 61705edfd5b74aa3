/*
 * Runs a generated EPUB 3 with spoken SMIL overlays through the whole reader: the book is written
 * as a zip, added to the library with ReaderLauncher and opened in BookViewActivity by its code,
 * as the library does. Neither the page script nor GL runs here, so each test sends the script's
 * paging report through EngineProbe, fires the curl renderer's callbacks itself and reads the
 * javascript URLs the engine loads. The overlay tests check which paragraph is marked and what the
 * listener hears as main-looper time passes. The turn tests check page and curl indexes after taps
 * and swipes with the curl and slide transitions, and every test ends with view.destroy.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import de.brivivex.epubtool.RecordingWebView;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * An EPUB 3 with a SMIL media overlay read aloud, and pages turned by curl and by slide. Under Robolectric the
 * page script and GL don't run: the test sends the script's paging report and reads the scripts the engine sends;
 * MediaPlayer is Robolectric's shadow, told the WAV's length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class OverlayTurnTest
{
	/**
	 * A fresh folder per test holds the generated EPUB.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Two seconds of 8 kHz 16-bit mono silence: a RIFF/WAVE header and its samples. */
	static byte[] wav()
	{
		// 16000 samples at 8000 per second make two seconds, which covers every clip up to 2 s.
		int samples = 16000;
		// The buffer holds 44 header bytes plus two bytes per sample, and WAV fields are
		// little-endian.
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: the remaining 36 header bytes
		// plus 32000 data bytes.
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		// The fmt chunk is 16 bytes: format 1 (PCM), one channel, 8000 Hz and 16000 bytes per
		// second (8000 × 2), followed by block size 2 and 16 bits per sample.
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16);
		// The data chunk size is the 32000 sample bytes; the buffer starts zero-filled, so the
		// samples are silence.
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		return b.array();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception
	{
		// Starting a new entry closes the previous one, and the stream's close ends the last
		// entry.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception
	{
		put(zip, name, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * An EPUB 3 whose paragraphs are each read by a half-second clip of audio/a.wav: chapter 1's p1, p2 (page 1) and
	 * p3 (page 2) by ch1.smil, chapter 2's q1 by ch2.smil (its times as minutes:seconds).
	 */
	private File book() throws Exception
	{
		File file = new File(tmp.getRoot(), "Spoken.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			// mimetype is written as the first entry, where EPUB readers look for it.
			put(zip, "mimetype", "application/epub+zip");
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			// Each chapter item names its overlay through media-overlay (mo1, mo2), and
			// media:duration gives the book's two seconds of audio.
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\""
					+ " unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:uuid:spoken</dc:identifier>"
					+ "<dc:title>Spoken</dc:title><dc:language>en</dc:language><meta property=\"media:duration\">0:00:02</meta></metadata><manifest>"
					+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "<item id=\"ch1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"mo1\"/>"
					+ "<item id=\"mo1\" href=\"text/ch1.smil\" media-type=\"application/smil+xml\"/>"
					+ "<item id=\"a\" href=\"audio/a.wav\" media-type=\"audio/wav\"/>"
					+ "<item id=\"ch2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"mo2\"/>"
					+ "<item id=\"mo2\" href=\"text/ch2.smil\" media-type=\"application/smil+xml\"/>"
					+ "</manifest><spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
					+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"text/ch1.xhtml\"/></navPoint>"
					+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Two</text></navLabel><content src=\"text/ch2.xhtml\"/></navPoint></navMap></ncx>");
			put(zip, "OEBPS/text/ch1.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head>"
					+ "<body><p id=\"p1\">First sentence.</p><p id=\"p2\">Second sentence.</p><p id=\"p3\">Third sentence.</p></body></html>");
			put(zip, "OEBPS/text/ch2.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Two</title></head>"
					+ "<body><p id=\"q1\">Text of chapter 2.</p></body></html>");
			// The seq's textref ties the group to ch1.xhtml; its three pars give p1, p2 and p3 the
			// half seconds 0–0.5, 0.5–1 and 1–1.5 s.
			put(zip, "OEBPS/text/ch1.smil", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><smil xmlns=\"http://www.w3.org/ns/SMIL\" xmlns:epub=\"http://www.idpf.org/2007/ops\""
					+ " version=\"3.0\"><body><seq id=\"s1\" epub:textref=\"ch1.xhtml\" epub:type=\"chapter\">"
					+ "<par id=\"par1\"><text src=\"ch1.xhtml#p1\"/><audio src=\"../audio/a.wav\" clipBegin=\"0s\" clipEnd=\"0.5s\"/></par>"
					+ "<par id=\"par2\"><text src=\"ch1.xhtml#p2\"/><audio src=\"../audio/a.wav\" clipBegin=\"0.5s\" clipEnd=\"1s\"/></par>"
					+ "<par id=\"par3\"><text src=\"ch1.xhtml#p3\"/><audio src=\"../audio/a.wav\" clipBegin=\"1s\" clipEnd=\"1.5s\"/></par>"
					+ "</seq></body></smil>");
			// The clip from 00:01.5 to 00:02 is 1.5 to 2 s, the last half second of the file; this
			// par has no enclosing seq.
			put(zip, "OEBPS/text/ch2.smil", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body>"
					+ "<par id=\"par4\"><text src=\"ch2.xhtml#q1\"/><audio src=\"../audio/a.wav\" clipBegin=\"00:01.5\" clipEnd=\"00:02\"/></par></body></smil>");
			put(zip, "OEBPS/audio/a.wav", wav());
		}
		return file;
	}

	private static List<String> loaded(WebView webView)
	{
		// Returns the live list the shadow records into, so entries added later show up in a list
		// taken earlier.
		return ((RecordingWebView) Shadow.extract(webView)).loaded;
	}

	/** Opens the book as the library does (its BOOKCODE to BookViewActivity) and pages chapter 1 in two pages. */
	private BookView open() throws Exception
	{
		BookView view = start(null);
		paged(view);
		return view;
	}

	/** Opens the book with the page transition set as the activity is created, before the book is laid out; not paged yet. */
	private BookView start(PageAnimation transition) throws Exception
	{
		// The book is saved to the library first, and its code is what BookViewActivity reads from
		// BOOKCODE.
		int code = ReaderLauncher.addToLibrary(RuntimeEnvironment.getApplication(), book().getPath()).bookCode;
		Intent read = new Intent(RuntimeEnvironment.getApplication(), BookViewActivity.class).putExtra("BOOKCODE", code);
		// Only create runs here, so the settings below are in place before start and resume lay
		// the book out.
		ActivityController<BookViewActivity> reader = Robolectric.buildActivity(BookViewActivity.class, read).create();
		BookView view = reader.get().bookView;
		// The turns are read without the run that pages the whole book for its page numbers.
		view.setGlobalPagination(false);
		if (transition != null)
		{
			view.setPageTransition(transition);
		}
		// Runs the rest of the lifecycle, then one second of main-looper time for the first load
		// to be posted.
		reader.start().postCreate(null).resume().visible();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A device's WebView names its Chrome version (the engine's getWebViewVersion reads it); Robolectric's doesn't.
		for (Object webView : view.pageWebViews)
		{
			((WebView) webView).getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 15) Chrome/120.0.6099.43 Mobile Safari/537.36");
		}
		return view;
	}

	/** The shown web view's page has loaded and its script reports the chapter laid out in two pages. */
	private static void paged(BookView view) throws Exception
	{
		// Pages whatever the shown web view holds (chapter 1 after opening) in two pages.
		EngineProbe.paged(view, view.mainWebView, 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * The parser reads ch1.smil's parallels (a seq NodeGroup of ParallelPages, each with its AudioClip);
	 * playing starts the first clip with p1 marked, and at its end (0.5 s) the next clip with p2 marked;
	 * after the chapter's last clip the text is restored, the listener told the playback ended, and (continuous
	 * play) chapter 2 opens and reads its overlay.
	 */
	@Test
	public void playsTheOverlayClipByClipMarkingEachText() throws Exception
	{
		BookView view = open();
		// parseBodyDocument reads the first spine item's overlay, and child 0 is its seq.
		NodeGroup body = view.book.parseBodyDocument((SpineItem) view.book.spineItems.get(0));
		NodeGroup seq = (NodeGroup) body.getChild(0);
		assertEquals("ch1.xhtml", seq.href);
		ParallelPage par2 = (ParallelPage) seq.getChild(1);
		assertEquals("ch1.xhtml#p2", par2.layout.src);
		// "0.5s" and "1s" become 500 and 1000 milliseconds.
		assertEquals(500, par2.position.msBegin);
		assertEquals(1000, par2.position.msEnd);
		// the same clip read again (its name another string) is the same position
		NodeGroup again = (NodeGroup) view.book.parseBodyDocument((SpineItem) view.book.spineItems.get(0)).getChild(0);
		assertTrue(par2.isSamePosition((ParallelPage) again.getChild(1)));

		// The clip's "../audio/a.wav" resolves from text/ to the OPF folder, and the shadow player
		// knows the file only under this same URI.
		Uri audio = Uri.parse(view.book.opfDir + "/audio/a.wav");
		// MediaInfo(2000, 0) gives a two-second duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), audio),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		final List<String> told = new ArrayList<>();
		view.setMediaOverlayListener(new ParallelPageListener()
		{
			public void onInvalidate()
			{
				told.add("end");
			}

			public void onShow(ParallelPage page)
			{
				told.add("show " + page.elementId);
			}

			public void onHide(ParallelPage page)
			{
				told.add("hide " + page.elementId);
			}
		});
		// Taken before play; the list is live, so later checks see the scripts that play sends.
		List<String> scripts = loaded(view.mainWebView);
		view.playMediaOverlay();
		// 100 ms of looper time lets playback start and mark the first clip.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("javascript:changeElementColorById('p1','444444');", scripts.get(scripts.size() - 1));
		assertEquals("[show p1]", told.toString());

		// paused it holds, resumed it goes on, stopped it goes no further and the text is restored
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Pauses 200 ms into p1's half-second clip.
		view.pauseMediaOverlay();
		// A full second passes while paused with no new event, so the clip's timer is held.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("[show p1]", told.toString());
		view.resumeMediaOverlay();
		// 300 ms of p1 remain, and 400 ms covers them and starts p2.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals("[javascript:changeElementColorById('p1','444444');, javascript:restoreElementColor();, "
				+ "javascript:changeElementColorById('p2','444444');]", scripts.subList(scripts.size() - 3, scripts.size()).toString());
		assertEquals("[show p1, hide p1, show p2]", told.toString());
		view.stopMediaOverlay();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("[show p1, hide p1, show p2, hide p2]", told.toString());
		assertEquals("javascript:restoreElementColor();", scripts.get(scripts.size() - 1));
		assertFalse(view.isMediaOverlayPlaying());

		// played again from the first clip to the chapter's last, which ends with the text restored
		told.clear();
		view.playMediaOverlay();
		// 1200 ms covers p1 (0–0.5 s), p2 (0.5–1 s) and the start of p3.
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		assertEquals("[show p1, hide p1, show p2, hide p2, show p3]", told.toString());
		// 500 more ms pass 1.5 s, the end of p3 and of chapter 1's overlay.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("[show p1, hide p1, show p2, hide p2, show p3, hide p3, end]", told.toString());
		assertEquals("javascript:restoreElementColor();", scripts.get(scripts.size() - 1));
		assertFalse(view.isMediaOverlayPlaying());

		// continuous play opens chapter 2 and, once paged, reads its overlay; the book's last clip ends it all
		assertEquals(1, view.chapterIndex);
		told.clear();
		// The pool's chapter 2 web view is paged in one page, and once it is shown play goes on
		// with q1.
		EngineProbe.paged(view, EngineProbe.holding(view, 1), 1);
		// mainWebView is now the chapter 2 view, so its own record is read.
		scripts = loaded(view.mainWebView);
		assertEquals("[show q1]", told.toString());
		assertEquals("javascript:changeElementColorById('q1','444444');", scripts.get(scripts.size() - 1));
		// 600 ms passes q1's half second, the last clip of the book.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals("[show q1, hide q1, end]", told.toString());
		assertEquals("javascript:restoreElementColor();", scripts.get(scripts.size() - 1));
		assertFalse(view.isMediaOverlayPlaying());
		// There is no chapter after chapter 2, so the reader stays on it.
		assertEquals(1, view.chapterIndex);
		view.destroy();
	}

	/** Played on page 2, the overlay starts at that page's clip: the engine asked the page where each clip's text is. */
	@Test
	@SuppressWarnings("unchecked")
	public void playsFromTheShownPage() throws Exception
	{
		BookView view = open();
		ShadowWebView page = Shadow.extract(view.mainWebView);
		// After paging, the engine asks the page for p3's page index through a script and waits on
		// its callback.
		assertEquals("getPageIndexById3('p3')", page.getLastEvaluatedJavascript());
		((ValueCallback<String>) page.getLastEvaluatedJavascriptCallback()).onReceiveValue("1");
		EngineProbe.tap(view, true);
		assertEquals(1, view.pageIndex);
		List<String> scripts = loaded(view.mainWebView);
		// Play starts on page index 1, so it begins at p3 and skips p1 and p2 on page 0.
		view.playMediaOverlay();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("javascript:changeElementColorById('p3','444444');", scripts.get(scripts.size() - 1));
		view.destroy();
	}

	/** What the GL thread does once the surface has its size: CurlRenderer.onSurfaceChanged lays the pages out and tells the curl view. */
	private static void surface(PageCurlView curl, int width, int height) throws Exception
	{
		// The renderer is private, so it is read by reflection.
		Field renderer = PageCurlView.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		// A GL10 whose every call returns null and draws nothing, which is enough for the layout
		// work in onSurfaceChanged.
		GL10 gl = (GL10) Proxy.newProxyInstance(OverlayTurnTest.class.getClassLoader(), new Class[] {GL10.class}, (proxy, method, args) -> null);
		((CurlRenderer) renderer.get(curl)).onSurfaceChanged(gl, width, height);
	}

	/** What the GL renderer does each frame (CurlRenderer.onDrawFrame): the curl animation runs its 300 ms to its end. */
	private static void frames(BookView view) throws InterruptedException
	{
		// Sleeping past the 300 ms animation before one update lets that update finish the curl.
		Thread.sleep(350);
		// Runs one frame's update, as the GL thread would.
		view.curlView.updateAnimation();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/**
	 * With the curl transition, PageCurlView gets its pages from the engine's PageRenderer: once the GL surface has
	 * its size (what CurlRenderer.onSurfaceChanged reports) it draws the current page (curl index 1, page 0) and the
	 * one before it; a tap on the right edge curls, drawing the next page into the curling page, and turns to page 2
	 * of 2; swipes curl back and forward a page, and one on the last page asks the engine (TurnListener.isAtEdge)
	 * whether the book goes on and, released past the middle, tells it onNoNextPage, on which the engine opens the
	 * next chapter.
	 */
	@Test
	public void curlTurnsThroughTheCurlViewsCallbacks() throws Exception
	{
		BookView view = start(PageAnimation.Curl);
		final List<String> calls = new ArrayList<>();
		// The engine's own page source, wrapped below so that each drawn index is recorded.
		final PageProvider pages = new PageRenderer(view);
		view.curlView.setPageProvider(new PageProvider()
		{
			public int getPageCount()
			{
				return pages.getPageCount();
			}

			public void drawPage(PageCanvas canvas, int width, int height, int index)
			{
				calls.add("drawPage " + index);
				pages.drawPage(canvas, width, height, index);
			}
		});
		// The listener records each callback and passes it on to the view, so the test sees the
		// order while the engine still acts on it.
		final BookView owner = view;
		view.curlView.setTurnListener(new TurnListener()
		{
			public void onTurnStart()
			{
				calls.add("onTurnStart");
				owner.onTurnStart();
			}

			public void onNoNextPage()
			{
				calls.add("onNoNextPage");
				owner.onNoNextPage();
			}

			public void onNoPrevPage()
			{
				calls.add("onNoPrevPage");
				owner.onNoPrevPage();
			}

			public void onTouchEnd()
			{
				calls.add("onTouchEnd");
				owner.onTouchEnd();
			}

			public boolean isAtEdge(boolean forward)
			{
				calls.add("isAtEdge " + forward);
				return owner.isAtEdge(forward);
			}
		});
		paged(view);
		// Reports a 320×470 surface, as the GL thread does once the surface is sized.
		surface(view.curlView, 320, 470);
		// Curl index 1 is the current page, page index 0; here the curl index runs one ahead of
		// the page index.
		assertEquals(1, view.curlView.getCurrentIndex());
		assertEquals("drawPage 0", calls.get(calls.size() - 1));
		// Index 1, the current page, is drawn before index 0, the page before it.
		assertEquals("drawPage 1", calls.get(calls.size() - 2));

		calls.clear();
		EngineProbe.tap(view, true);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		frames(view);
		// The tap checks the edge, draws index 2 for the next page and ends with onTouchEnd once
		// the curl lands.
		assertEquals("[isAtEdge true, drawPage 2, onTouchEnd]", calls.toString());
		assertEquals(1, view.pageIndex);
		assertEquals(2, view.curlView.getCurrentIndex());

		// a tap on the left edge curls back to page 1, and one on the right edge on to page 2 again
		EngineProbe.tap(view, false);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		frames(view);
		assertEquals(0, view.pageIndex);
		assertEquals(1, view.curlView.getCurrentIndex());
		EngineProbe.tap(view, true);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		frames(view);
		assertEquals(1, view.pageIndex);

		// a swipe left to right curls back a page, one right to left forward; on the last page it asks for the next
		EngineProbe.swipe(view, false);
		// frames finishes the swipe's curl.
		frames(view);
		assertEquals(0, view.pageIndex);
		EngineProbe.swipe(view, true);
		frames(view);
		assertEquals(1, view.pageIndex);
		calls.clear();
		// On the last page a forward swipe asks isAtEdge on the press and again on a release past
		// the middle, then calls onNoNextPage, which opens chapter 2.
		EngineProbe.swipe(view, true);
		assertEquals("[isAtEdge true, drawPage 3, isAtEdge true, onNoNextPage, onTouchEnd]", calls.toString());
		assertEquals(1, view.chapterIndex);
		view.destroy();
	}

	/**
	 * A short tap in the right half (one move, so the curl view gets a press and a release) starts no curl; a later
	 * press in the left half of the first page, where there is nothing to turn back to, dragged right, starts none.
	 */
	@Test
	public void curlStartsOnlyWherePressed() throws Exception
	{
		BookView view = start(PageAnimation.Curl);
		paged(view);
		surface(view.curlView, 320, 470);
		// Gets the reader's width and mid-height, so touches can be placed as fractions of the
		// width.
		float w = view.getWidth(), y = view.getHeight() / 2f;
		// Down at 60% and up at 61% with one small move, so the curl view sees a press and a
		// release but no drag.
		EngineProbe.touch(view, MotionEvent.ACTION_DOWN, w * 0.6f, y);
		EngineProbe.touch(view, MotionEvent.ACTION_MOVE, w * 0.61f, y);
		EngineProbe.touch(view, MotionEvent.ACTION_UP, w * 0.61f, y);
		// A press at 25% on page 0 dragged right would turn back, but there is no page before it.
		EngineProbe.touch(view, MotionEvent.ACTION_DOWN, w * 0.25f, y);
		EngineProbe.touch(view, MotionEvent.ACTION_MOVE, w * 0.26f, y);
		EngineProbe.touch(view, MotionEvent.ACTION_MOVE, w * 0.7f, y);
		Field turn = PageCurlView.class.getDeclaredField("turnDirection");
		turn.setAccessible(true);
		// A turnDirection of 0 means no curl started.
		assertEquals(0, turn.get(view.curlView));
		EngineProbe.touch(view, MotionEvent.ACTION_UP, w * 0.7f, y);
		frames(view);
		assertEquals(0, view.pageIndex);
		assertEquals(1, view.curlView.getCurrentIndex());
		view.destroy();
	}

	/** Curl chosen while page 2 is shown: the chapter is loaded again (reloadPage, ReloadRunnable), lands on page 2 and turns by curl. */
	@Test
	public void curlChosenWhileReadingReloadsTheChapter() throws Exception
	{
		// chapter 1 in 49 pages: page 2 is 1/49 of it, and 1/49 × 49 falls just short of 1
		BookView view = start(null);
		EngineProbe.paged(view, view.mainWebView, 49);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		EngineProbe.tap(view, true);
		assertEquals(1, view.pageIndex);
		view.setPageTransition(PageAnimation.Curl);
		// Setting the transition reloads the chapter through a posted runnable, so the loop waits
		// until a load is pending before sending its paging report.
		for (int i = 0; i < 20 && !view.pendingLoad; i++)
		{
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// The reloaded chapter is paged again in 49 pages.
		EngineProbe.paged(view, view.mainWebView, 49);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The reload lands back on page index 1.
		assertEquals(1, view.pageIndex);
		surface(view.curlView, 320, 470);
		// loadStateHolder is back to NORMAL once the reload is shown.
		assertEquals(ViewState.NORMAL, view.loadStateHolder);
		// Curl index 2 is one ahead of page index 1.
		assertEquals(2, view.curlView.getCurrentIndex());
		EngineProbe.tap(view, false);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		frames(view);
		assertEquals(0, view.pageIndex);
		assertEquals(1, view.curlView.getCurrentIndex());
		view.destroy();
	}

	/**
	 * With the slide transition a tap on the right edge slides to the next page (SlideRightRunnable); a swipe left to
	 * right goes back a page and one right to left forward, with the page following the finger and without.
	 */
	@Test
	public void slideTurnsThePage() throws Exception
	{
		BookView view = start(PageAnimation.Slide);
		// Pages without the idle that paged() adds, so the flip animation can be seen while it
		// runs.
		EngineProbe.paged(view, view.mainWebView, 2);
		// Chrome/120 is a WebView of version 44 or later: the flip ends a second after the layout (CheckRunnable), not at once
		assertTrue(view.animating);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(view.animating);
		EngineProbe.tap(view, true);
		// The slide runs on a posted runnable, so the page has not changed right after the tap.
		assertEquals(0, view.pageIndex);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals(1, view.pageIndex);
		for (boolean traction : new boolean[] {true, false})
		{
			// Each pair of swipes is checked first with the page following the finger, then
			// without.
			view.setFingerTractionForSlide(traction);
			EngineProbe.swipe(view, false);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			assertEquals(0, view.pageIndex);
			EngineProbe.swipe(view, true);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			assertEquals(1, view.pageIndex);
		}
		view.destroy();
	}
}
