/*
 * Checks that a star rating set in the library's info dialog is written into the book's OPF and
 * shown again when the dialog reopens. openInfo opens the dialog from the first shelf item's popup
 * menu, and ratingBar finds the rating widget inside it.
 */
package de.brivivex.epubtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BookInfoTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static View openInfo(MainActivity activity)
	{
		ShelfTest.popup(activity, 0, R.id.menu_booksLibraryPopupInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	private static RatingBar ratingBar(View view)
	{
		if (view instanceof RatingBar)
		{
			return (RatingBar) view;
		}
		RatingBar found = null;
		// Depth-first search: the loop stops as soon as a child's subtree yields a RatingBar, and
		// a leaf that is not one gives null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && found == null; i++)
		{
			found = ratingBar(((ViewGroup) view).getChildAt(i));
		}
		return found;
	}

	@Test
	public void aNewRatingIsInTheOpfAndShownAgain() throws Exception
	{
		File book = TestBooks.write(new File(tmp.getRoot(), "Delta.epub"), "2.0", "<dc:title>Delta</dc:title><dc:creator>Dan</dc:creator>"
			+ "<dc:publisher>Pub House</dc:publisher><dc:description>About it</dc:description>"
			+ "<meta name=\"calibre:series\" content=\"Saga\"/><meta name=\"calibre:series_index\" content=\"2\"/>", 1, true);
		MainActivity activity = ShelfTest.startOnShelf(tmp.getRoot(), book);

		View info = openInfo(activity);
		// Series and index are shown together as one text, Saga № 2.
		assertEquals("[Delta, Dan, Saga \u2116 2, Pub House, About it]", MainActivityTest.texts(info, new ArrayList<String>()).toString());
		ratingBar(info).setRating(4);
		info.findViewById(R.id.close_book_info).performClick();
		ShadowLooper.idleMainLooper();

		try (ZipFile zip = new ZipFile(book); InputStream opf = zip.getInputStream(zip.getEntry("OEBPS/content.opf")))
		{
			// The four stars given are stored doubled, 4 × 2 = 8, in the calibre:rating meta.
			assertTrue(new String(opf.readAllBytes(), StandardCharsets.UTF_8).contains("<meta name=\"calibre:rating\" content=\"8\" />"));
		}
		// Saving the rating also left a .bak copy beside the book.
		assertTrue("epubBackup is on by default", new File(book.getPath() + ".bak").exists());
		// A fresh dialog shows the stored 8 read back as 4 stars.
		assertEquals(4f, ratingBar(openInfo(activity)).getRating(), 0f);
	}
}
