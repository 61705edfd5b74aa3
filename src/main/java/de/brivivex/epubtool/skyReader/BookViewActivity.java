/*
 * Opens one library book in the reader engine's BookView and wires the engine to the library
 * database. onCreate looks the book up by its BOOKCODE extra, keeps its EPUB open as a ZipFile,
 * and hands the engine inner classes that serve files from that zip (EpubZip), store chapter page
 * counts (PageCounts), store highlights (Highlights), offer colours for a selection (Selection)
 * and react to taps (Taps). Every loaded page writes the reading position back, so the next
 * opening starts there. The zip and the database stay open until onDestroy, as all the inner
 * classes read them.
 */
package de.brivivex.epubtool.skyReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import app.reader.BitmapPageCache;
import app.reader.BookView;
import app.reader.ContentEntry;
import app.reader.ContentPage;
import app.reader.HighlightHandler;
import app.reader.PageFrame;
import app.reader.PageInfo;
import app.reader.PageList;
import app.reader.PageListener;
import app.reader.PageState;
import app.reader.PageStateStore;
import app.reader.PageSwitchListener;
import app.reader.PagingListener;
import app.reader.ZipResolver;
import app.reader.model.BookEntry;
import de.brivivex.epubtool.EpubToolApplication;
import de.brivivex.epubtool.R;
import de.brivivex.epubtool.WebSearchActivity;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows the book of the library with the int extra BOOKCODE in the reader engine.
 */
public class BookViewActivity extends Activity
{
	/**
	 * The pixel sizes of the application's font size steps (EpubToolApplication.fontSize).
	 */
	private static final int[] FONT_SIZES = {12, 14, 16, 18, 21, 24, 28};

	public BookView bookView;
	private ZipFile zip;
	private BookDatabase database;
	private int bookCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// -1 when the extra is missing, which matches no bookCode, so the loop below finds nothing
		// and the activity finishes.
		bookCode = getIntent().getIntExtra("BOOKCODE", -1);
		database = new BookDatabase(this);
		BookEntry book = null;
		// The sort order does not matter here; the whole library is scanned for the one bookCode.
		for(BookEntry entry : database.searchBooks(3, null))
		{
			if(entry.bookCode == bookCode)
			{
				book = entry;
			}
		}
		if(book == null)
		{
			finish();
			return;
		}
		File file = new File(book.filePath);
		try
		{
			// Kept open for the activity's lifetime because EpubZip reads every entry the engine
			// asks for from it; an unreadable file closes the activity.
			zip = new ZipFile(file);
		}
		catch(IOException e)
		{
			finish();
			return;
		}
		EpubToolApplication app = (EpubToolApplication) getApplication();
		bookView = new BookView(this);
		bookView.bookId = bookCode;
		// The engine gets the folder and the file name apart; the file name becomes the first
		// segment of the paths EpubZip strips off.
		bookView.bookUrl = file.getParent();
		bookView.bookPath = file.getName();
		bookView.setContentProvider(new EpubZip());
		bookView.setInternalServerIPAddress("127.0.0.1");
		if(app.fonts.size() > 0)
		{
			bookView.setFontName(app.fonts.get(0).name);
		}
		// The application's step is clamped into the table. Example: step 9 gives index 6 and 28
		// px, step -1 gives index 0 and 12 px.
		bookView.setFontSize(FONT_SIZES[Math.max(0, Math.min(app.fontSize, FONT_SIZES.length - 1))]);
		if(!book.lastLocation.isEmpty())
		{
			// lastLocation is the text written by BookDatabase.saveLocation; an empty value (a
			// book never read) leaves the engine's own start.
			bookView.setStartPosition(Double.parseDouble(book.lastLocation));
		}
		bookView.setPageMovedListener(new PageSwitchListener()
		{
			@Override
			public void onPageLoaded(PageInfo page)
			{
				// Runs for every loaded page, so the position and progress percent in the books
				// row always follow the last page shown.
				database.saveLocation(bookCode, page.pagePositionInBook);
			}

			@Override
			public void onPageChanged(int chapterIndex)
			{
			}

			@Override
			public void onLoadingChanged(boolean loading)
			{
			}
		});
		// One object serves both as the paging listener that receives new page counts and as the
		// store the engine asks for counts saved before.
		PageCounts pageCounts = new PageCounts();
		bookView.setGlobalPagination(true);
		bookView.setPagingListener(pageCounts);
		bookView.setPageStateStore(pageCounts);
		bookView.setHighlightListener(new Highlights());
		bookView.setSelectionListener(new Selection());
		bookView.setClickListener(new Taps());
		setContentView(bookView);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The database is closed here after the activity ends; the inner classes must not touch it
		// afterwards.
		database.close();
		try
		{
			if(zip != null)
			{
				zip.close();
			}
		}
		catch(IOException e)
		{
		}
	}

	/**
	 * The engine's server asks for "/{book name}/{path in the EPUB}"; the entry is read from the zip.
	 */
	private class EpubZip implements ZipResolver
	{
		private ZipEntry find(String fullPath)
		{
			// Example: "/book.epub/OEBPS/ch1.xhtml" loses its leading slash, then everything up to
			// the first remaining slash, leaving the zip entry "OEBPS/ch1.xhtml". A path without
			// any further slash is looked up whole.
			String path = fullPath.startsWith("/") ? fullPath.substring(1) : fullPath;
			return zip.getEntry(path.substring(path.indexOf('/') + 1));
		}

		@Override
		public ContentEntry getEntry(String storePath, String fullPath)
		{
			ZipEntry entry = find(fullPath);
			// Null for a missing entry and, below, for one that can't be read, so the engine gets
			// nothing rather than an exception.
			if(entry == null)
			{
				return null;
			}
			ContentEntry content = new ContentEntry();
			try
			{
				content.stream = zip.getInputStream(entry);
			}
			catch(IOException e)
			{
				return null;
			}
			// ZipEntry.getSize is -1 when the archive doesn't record the size.
			content.size = entry.getSize();
			return content;
		}

		@Override
		public boolean hasEntry(String storePath, String fullPath)
		{
			return find(fullPath) != null;
		}
	}

	/**
	 * The page counts of the book's chapters, kept in the library's pagings table: each chapter the engine pages
	 * for global pagination is saved, and found again under the same settings when the book is opened next.
	 */
	private class PageCounts implements PagingListener, PageStateStore
	{
		@Override
		public void onPaged(PageState state)
		{
			// Every page count the engine reports is written through savePage, so it becomes a new
			// pagings row.
			savePage(state);
		}

		@Override
		public void savePage(PageState state)
		{
			database.savePaging(state);
		}

		@Override
		public int findPage(PageState state)
		{
			return database.findPaging(state);
		}

		@Override
		public void setPageIndex(int pageIndex)
		{
		}

		@Override
		public void setChapter(int chapterIndex)
		{
		}
	}

	/**
	 * The book's highlights and notes, kept in the library's highlights table: the engine asks for a chapter's when
	 * it shows it and tells of each one made, changed or deleted. The engine draws them itself; a tap on a
	 * highlight goes to the page listener (Taps), a tap on its note has nothing in the library to open.
	 */
	private class Highlights implements BitmapPageCache
	{
		@Override
		public PageList getPage(int chapterIndex)
		{
			// A new list is read from the table on each call, so changes saved through the methods
			// below show the next time the chapter is asked for.
			return database.fetchHighlights(bookCode, chapterIndex);
		}

		@Override
		public void addPage(ContentPage highlight)
		{
			database.insertHighlight(bookCode, highlight);
		}

		@Override
		public void updatePage(ContentPage highlight)
		{
			database.updateHighlight(bookCode, highlight);
		}

		@Override
		public void removePage(ContentPage highlight)
		{
			database.deleteHighlight(bookCode, highlight);
		}

		@Override
		public void renderPage(ContentPage highlight, int x, int y, Rect first, Rect last)
		{
		}

		@Override
		public void recyclePage(ContentPage note)
		{
		}

		@Override
		public Bitmap getBitmap(int width, int height)
		{
			return null;
		}

		@Override
		public void drawPageFrame(Canvas canvas, PageFrame frame)
		{
		}

		@Override
		public void drawPageTo(Canvas canvas, ContentPage highlight, Rect rect)
		{
		}

		@Override
		public Rect getPageBounds(int width, int height)
		{
			return null;
		}
	}

	/**
	 * A long press selects text: the engine hands the selection to drawSelection, and a dialog offers the engine's
	 * five highlight colours (numbered 0-4); the one chosen makes the highlight, which Highlights keeps.
	 */
	private class Selection implements HighlightHandler
	{
		@Override
		public void drawSelection(ContentPage selection, Rect first, Rect last)
		{
			new AlertDialog.Builder(BookViewActivity.this).setTitle(R.string.highlight_title)
					.setItems(R.array.highlight_colours, (dialog, colour) -> bookView.highlightSelectedText(colour, null)).show();
		}

		@Override
		public void clearHighlights()
		{
		}

		@Override
		public void drawHighlight(ContentPage selection, Rect first, Rect last)
		{
		}

		@Override
		public void drawOverlay(ContentPage selection, Rect first, Rect last)
		{
		}
	}

	/**
	 * The engine makes a highlight only with a page listener set; a tap on a highlight looks its text up on the web
	 * (WebSearchActivity); the rest it reports here (taps, links, media) has nothing in the library to open, and
	 * links are left to the engine.
	 */
	private class Taps implements PageListener
	{
		@Override
		public void onLayoutChanged(int x, int y)
		{
		}

		@Override
		public void onPageChanged(int page, int pageIndex, String text)
		{
		}

		@Override
		public void onSelection(int x, int y, String text)
		{
		}

		@Override
		public void onHighlight(int x, int y, String text)
		{
		}

		@Override
		public boolean onLink(int x, int y, String href)
		{
			return false;
		}

		@Override
		public void onDictionary(int x, int y, String text)
		{
			// The tapped text goes to WebSearchActivity in the WWWSEARCH extra.
			startActivity(new Intent(BookViewActivity.this, WebSearchActivity.class).putExtra("WWWSEARCH", text));
		}

		@Override
		public void onBookmark(int x, int y, String text)
		{
		}

		@Override
		public void onNote(int x, int y, String text)
		{
		}

		@Override
		public void onImage(int x, int y, String source)
		{
		}

		@Override
		public void onVideo(int x, int y, String source)
		{
		}

		@Override
		public void onAudio(int x, int y, String source)
		{
		}

		@Override
		public void onIFrame(int x, int y, String source)
		{
		}
	}
}
