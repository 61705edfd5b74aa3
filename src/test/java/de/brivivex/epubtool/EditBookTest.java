/*
 * Drives the book editor as a user would, from a tap on a book in the folder view through to
 * saving, and checks the OPF and zip that are written. The static helpers are shared with the
 * other editor tests. openBook starts the editor from the intent the folder view fires, and tap,
 * swipe and select imitate touches. dialog, ok and save advance the main looper after each step so
 * posted work finishes, and opf and suggest read back what was saved. One test edits the first
 * book, saves it, swipes to the second and saves that with backups off; the other opens a zip
 * holding only a mimetype entry.
 */
package de.brivivex.epubtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The book editor as the user reaches it: a tap on an EPUB in the folder view. */
@RunWith(RobolectricTestRunner.class)
public class EditBookTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts the app on the folder and taps the book there; returns the details screen. */
	static EpubDetailsPagerActivity openBook(File folder, String name)
	{
		MainActivity main = MainActivityTest.start(folder);
		assertTrue(tap(main.findViewById(R.id.recycler_view), name));
		ShadowLooper.idleMainLooper();
		// Under Robolectric the folder view's tap only records an intent, so the editor activity
		// is built from that intent and set up here.
		EpubDetailsPagerActivity details = Robolectric.buildActivity(EpubDetailsPagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return details;
	}

	/** Clicks the nearest clickable view around the TextView showing the text. */
	static boolean tap(View view, String text)
	{
		// Only an exact match of the whole text counts.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
		{
			// Climbs to the nearest ancestor with a click listener, stopping where the parent is
			// no longer a View; a match with no clickable ancestor falls through to the child
			// search and so returns false.
			for (View v = view; v instanceof View; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			{
				if (v.hasOnClickListeners())
				{
					return v.performClick();
				}
			}
		}
		// Depth-first through the children; the first successful click ends the search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			if (tap(((ViewGroup) view).getChildAt(i), text))
			{
				return true;
			}
		}
		return false;
	}

	/** A finger moved sideways across the view at height y. */
	static void swipe(View view, float fromX, float toX, float y)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Two moves at one and two thirds of the way, then the up at toX, 20 ms apart; from 300 to
		// 50 that is 216.7, 133.3 and 50.
		for (int i = 1; i <= 3; i++)
		{
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, fromX + (toX - fromX) * i / 3, y, 0));
		}
		// One second of looper time lets the resulting page change or row removal finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static List<String> texts(View view)
	{
		return MainActivityTest.texts(view, new ArrayList<String>());
	}

	static AlertDialog dialog()
	{
		// Idling first lets a dialog opened by a posted click appear before the latest one is
		// taken.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void ok(AlertDialog dialog)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void save(EpubDetailsPagerActivity details)
	{
		// The save item is run as if picked from the options menu.
		details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(details).getOptionsMenu().findItem(R.id.menuSaveBook));
		ShadowLooper.idleMainLooper();
	}

	static String opf(File book) throws Exception
	{
		try (ZipFile zip = new ZipFile(book))
		{
			return new String(zip.getInputStream(zip.getEntry("OEBPS/content.opf")).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The suggestions the field's adapter offers for the typed text. */
	static List<String> suggest(AutoCompleteTextView field, String typed)
	{
		field.setText(typed);
		// The idle lets the adapter's filter run for the typed text before its rows are read.
		ShadowLooper.idleMainLooper();
		List<String> out = new ArrayList<>();
		CursorAdapter adapter = (CursorAdapter) field.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Each row is turned into the text the field would insert for it.
			out.add(adapter.convertToString((Cursor) adapter.getItem(i)).toString());
		}
		return out;
	}

	static void select(Spinner spinner, String label)
	{
		for (int i = 0; i < spinner.getCount(); i++)
		{
			// Every matching label is selected in turn, so the last match wins; with no match the
			// selection is left as it was.
			if (label.equals(spinner.getItemAtPosition(i)))
			{
				spinner.setSelection(i);
			}
		}
	}

	@Test
	public void editAndSaveThroughTheEditor() throws Exception
	{
		File alpha = TestBooks.simple(new File(tmp.getRoot(), "Alpha.epub"), "Alpha", "Ann");
		File beta = TestBooks.write(new File(tmp.getRoot(), "Beta.epub"), "3.0", "<dc:title>Beta</dc:title><dc:language>fr</dc:language>"
			+ "<meta name=\"calibre:series\" content=\"Run\"/><meta name=\"calibre:series_index\" content=\"2.5\"/>"
			+ "<meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta>", 1, true);
		EpubDetailsPagerActivity details = openBook(tmp.getRoot(), "Alpha.epub");
		View page = details.findViewById(R.id.vpPager);
		View screen = details.getWindow().getDecorView();
		// 1/2 is this book's place among the folder's two books.
		assertEquals("[Folders, 1/2, " + alpha.getPath() + ", Alpha, Ann, German, 2 KB]", texts(screen).toString());

		((EditText) page.findViewById(R.id.epub_title)).setText("Alpha & Omega");
		((EditText) page.findViewById(R.id.epub_publisher)).setText("Pub One");
		select((Spinner) page.findViewById(R.id.epub_language), "English");
		// The series is typed before the date dialog refreshes the page.
		((EditText) page.findViewById(R.id.epub_serie)).setText("Saga");
		((EditText) page.findViewById(R.id.epub_serie_number)).setText("3");
		page.findViewById(R.id.epub_publication_date).performClick();
		AlertDialog date = dialog();
		((DatePicker) date.findViewById(R.id.epubDate)).updateDate(2015, 4, 17);
		date.findViewById(R.id.radioMonthYear).performClick();
		ok(date);
		EditText description = (EditText) page.findViewById(R.id.epub_description);
		description.requestFocus();
		description.setText("A fine book");
		// Offsets 2 to 6 cover fine in A fine book; the bold button wraps them in b tags, which
		// are stored escaped in the description.
		description.setSelection(2, 6);
		page.findViewById(R.id.bold).performClick();
		save(details);

		String saved = opf(alpha);
		// The ampersand in the title is escaped, English is saved as en, and the identifier is
		// kept as it was.
		assertTrue(saved, saved.contains("<dc:title>Alpha &amp; Omega</dc:title>\n    <dc:creator opf:role=\"aut\">Ann</dc:creator>\n"
			+ "    <dc:description>&lt;p dir=&quot;ltr&quot;&gt;A &lt;b&gt;fine&lt;/b&gt; book&lt;/p&gt;\n</dc:description>\n"
			+ "    <dc:publisher>Pub One</dc:publisher>\n    <dc:date>2015-05</dc:date>\n    <dc:identifier id=\"uid\">urn:uuid:Alpha.epub</dc:identifier>\n"
			+ "    <dc:language>en</dc:language>\n"));
		assertTrue(saved, saved.contains("<meta name=\"calibre:series\" content=\"Saga\" />\n    <meta name=\"calibre:series_index\" content=\"3\" />"));
		assertTrue(saved, saved.contains("<item id=\"ch2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\" />\n  </manifest>\n"
			+ "  <spine toc=\"ncx\">\n    <itemref idref=\"ch1\"/>\n    <itemref idref=\"ch2\"/>\n  </spine>"));
		try (ZipFile zip = new ZipFile(alpha))
		{
			ZipEntry mimetype = zip.entries().nextElement();
			assertEquals("mimetype", mimetype.getName());
			// The rewritten zip must keep mimetype as its first entry, stored uncompressed.
			assertEquals(ZipEntry.STORED, mimetype.getMethod());
		}
		assertTrue(new File(tmp.getRoot(), "Alpha.epub.bak").exists());
		assertTrue(texts(screen).contains("Book saved"));
		// Saving also remembers the book's folder under epubDir.
		assertEquals(tmp.getRoot().getPath(), PreferenceManager.getDefaultSharedPreferences(details).getString("epubDir", null));

		swipe(page, 300, 50, 200);
		// The second book shows the series, index 2.5 and French language read from its own OPF.
		assertEquals("[Folders, 2/2, " + beta.getPath() + ", Beta, Run, 2.5, French, 1 KB]", texts(screen).subList(0, 8).toString());
		// Values saved for the first book are offered here, matched on the typed prefix regardless
		// of case.
		assertEquals("[Pub One]", suggest((AutoCompleteTextView) page.findViewById(R.id.epub_publisher), "pub").toString());
		assertEquals("[Saga]", suggest((AutoCompleteTextView) page.findViewById(R.id.epub_serie), "sa").toString());
		((EditText) page.findViewById(R.id.epub_publisher)).setText("Pub One");
		((EditText) page.findViewById(R.id.epub_serie)).setText("Run");
		((EditText) page.findViewById(R.id.epub_title)).setText("Beta Two");
		// Backups are switched off before this save, so no .bak appears for Beta.
		PreferenceManager.getDefaultSharedPreferences(details).edit().putBoolean("epubBackup", false).commit();
		save(details);

		saved = opf(beta);
		assertTrue(saved, saved.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<package version=\"3.0\""));
		assertTrue(saved, saved.contains("<dc:title>Beta Two</dc:title>\n    <dc:publisher>Pub One</dc:publisher>"));
		// The series index, untouched in the editor, keeps its decimal value 2.5.
		assertTrue(saved, saved.contains("<meta name=\"calibre:series_index\" content=\"2.5\" />"));
		assertTrue(saved, saved.contains("<meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta>"));
		assertTrue(saved, saved.contains("<item id=\"cover-image\" href=\"images/cover.png\" media-type=\"image/png\" />"));
		assertFalse(new File(tmp.getRoot(), "Beta.epub.bak").exists());
	}

	@Test
	public void brokenEpubShowsTheErrorView() throws Exception
	{
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), "Broken.epub"))))
		{
			// Only the mimetype entry is written, with no container or OPF, so the book cannot be
			// read.
			zip.putNextEntry(new ZipEntry("mimetype"));
			zip.write("application/epub+zip".getBytes(StandardCharsets.US_ASCII));
		}
		EpubDetailsPagerActivity details = openBook(tmp.getRoot(), "Broken.epub");
		assertTrue(details.findViewById(R.id.error_view).isShown());
		assertFalse(details.findViewById(R.id.edit_epub_content).isShown());
		assertEquals("Broken.epub", ((TextView) details.findViewById(R.id.error_filename)).getText().toString());
	}
}
