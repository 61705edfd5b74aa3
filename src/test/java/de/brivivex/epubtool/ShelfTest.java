/*
 * Tests the library shelf in the main activity: importing chosen files, search, filters, sorting,
 * the per-book popup and key handling. Books are added to the reader library with ReaderLauncher,
 * and the app starts with start_with_shelf set. Views are read back by id with shown and driven
 * with clicks, popup-menu callbacks, and key events sent through the window's ViewRootImpl so that
 * focus handling runs as it would on a device. After each step the main looper is idled, so posted
 * updates reach the views before anything is asserted.
 */
package de.brivivex.epubtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Puts the books into the reader library, then starts the app on the shelf. */
	static MainActivity startOnShelf(File root, File... books)
	{
		// The books are added before the activity starts, so they are on the shelf it shows at
		// launch.
		for (File book : books)
		{
			ReaderLauncher.addToLibrary(RuntimeEnvironment.getApplication(), book.getPath());
		}
		// MainActivityTest.start then writes the folder setting and the permission and builds the
		// activity.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("start_with_shelf", true).commit();
		return MainActivityTest.start(root);
	}

	/** The trimmed texts of the visible views with this id, in order. */
	static List<String> shown(View root, int id)
	{
		List<String> out = new ArrayList<>();
		// An invisible view hides its whole subtree, so nothing below it is collected.
		if (root.getVisibility() != View.VISIBLE)
		{
			return out;
		}
		if (root.getId() == id)
		{
			// Every view with this id is cast to TextView, and its text is trimmed so that padding
			// in the layout does not affect comparisons.
			out.add(((TextView) root).getText().toString().trim());
		}
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				// Children are visited depth first in child order, so the list follows the view
				// tree's order.
				out.addAll(shown(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	static List<String> titles(MainActivity activity)
	{
		return shown(activity.findViewById(R.id.booksLibrary), R.id.shelf_item_title);
	}

	/** Opens the popup of the book at the position on the shelf and chooses the item. */
	static void popup(MainActivity activity, int position, int itemId)
	{
		((RecyclerView) activity.findViewById(R.id.booksLibrary)).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.shelf_item_popup).performClick();
		// Clicking the card's popup button opens a PopupMenu. The test calls the menu's item
		// listener directly instead of tapping the menu.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		// Idling lets the chosen action's posted work, such as refreshing the shelf, finish before
		// the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static View withText(View root, String text, int flags)
	{
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, flags);
		// Fails unless exactly one view matches, so a label shared by two views cannot be picked
		// by chance; the text doubles as the failure message.
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	/** A key as the window gets it: pressed, held for the given time, released. */
	static void key(MainActivity activity, int keyCode, long heldMillis)
	{
		// Sending events through the view root runs focus search and key dispatch as they run for
		// a real window, not just one view's key handler.
		ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
		window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// The idle between down and up stands for the hold time, so a long hold, like the 1000 ms
		// one in the popup test, gives time-based long-press handling a chance to fire.
		ShadowLooper.idleMainLooper(heldMillis, TimeUnit.MILLISECONDS);
		window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		ShadowLooper.idleMainLooper();
	}

	/** The confirm key held until the system marks it a long press, then released. */
	static void hold(MainActivity activity, int keyCode)
	{
		ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
		// The second down event has repeat count 1, event time 500 and FLAG_LONG_PRESS, which is
		// how the system marks a long press. The up event at 600 ends it.
		window.dispatchInputEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, 0));
		window.dispatchInputEvent(new KeyEvent(0, 500, KeyEvent.ACTION_DOWN, keyCode, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
		window.dispatchInputEvent(new KeyEvent(0, 600, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void openFilterPanel(MainActivity activity)
	{
		// Clicks the toolbar item labelled Filter and checks that the sort and filter panel became
		// visible.
		withText(activity.findViewById(R.id.main_toolbar), "Filter", View.FIND_VIEWS_WITH_TEXT).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.findViewById(R.id.books_library_sort_and_filter).isShown());
	}

	/** Chooses the value in the open filter panel, which closes it. */
	private static void chooseFilter(MainActivity activity, String value)
	{
		ListView filters = (ListView) activity.findViewById(R.id.filter_list);
		View row = withText(filters, value, View.FIND_VIEWS_WITH_TEXT);
		// performItemClick needs the row's adapter position, which is found from the row view
		// itself.
		int position = filters.getPositionForView(row);
		filters.performItemClick(row, position, position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void importsTheChosenBooksOntoTheShelf() throws Exception
	{
		TestBooks.simple(new File(tmp.getRoot(), "Alpha.epub"), "Alpha", "Ann");
		TestBooks.simple(new File(tmp.getRoot(), "Beta.epub"), "Beta", "Bob");
		TestBooks.simple(new File(tmp.getRoot(), "Gamma.epub"), "Gamma", "Gil");
		MainActivity activity = MainActivityTest.start(tmp.getRoot());
		View content = activity.findViewById(android.R.id.content);

		// Rows: the "EPUB files" header, then Alpha, Beta, Gamma.
		RecyclerView files = (RecyclerView) activity.findViewById(R.id.recycler_view);
		// A long click on position 2 starts the selection with Beta, and a click on position 3
		// adds Gamma; Alpha at position 1 stays out.
		files.findViewHolderForAdapterPosition(2).itemView.performLongClick();
		files.findViewHolderForAdapterPosition(3).itemView.performClick();
		withText(content, "2 selected", View.FIND_VIEWS_WITH_TEXT);
		// The executor runs each task on the calling thread, so the import finishes inside the
		// confirm click below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The Import action is matched by its content description, not by visible text.
		withText(content, "Import", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
		ShadowLooper.idleMainLooper();
		// A confirm dialog comes first; its positive button starts the import.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2 of 2 books imported", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

		// The Books drawer item switches to the shelf. Titles and authors are sorted because this
		// test checks what was imported, not the shelf's order.
		withText(activity.findViewById(R.id.nav_view), "Books", View.FIND_VIEWS_WITH_TEXT).performClick();
		ShadowLooper.idleMainLooper();
		List<String> titles = titles(activity);
		List<String> authors = shown(content, R.id.shelf_item_author);
		Collections.sort(titles);
		Collections.sort(authors);
		assertEquals("[Beta, Gamma]", titles.toString());
		assertEquals("[Bob, Gil]", authors.toString());
	}

	/** An activity whose first import on the task's thread waits until the test has cancelled. */
	public static class CancelAtImport extends Activity
	{
		/**
		 * importing opens once the worker thread asks for the database path; cancelled opens when
		 * the test has cancelled the import.
		 */
		final CountDownLatch importing = new CountDownLatch(1);
		final CountDownLatch cancelled = new CountDownLatch(1);

		@Override
		public File getDatabasePath(String name)
		{
			// Only a thread other than the main one waits, and only until cancelled opens, so
			// main-thread calls and all later calls pass straight through; an interrupted await
			// simply waits again.
			while (Looper.myLooper() != Looper.getMainLooper() && cancelled.getCount() > 0)
			{
				importing.countDown();
				try { cancelled.await(); } catch (InterruptedException e) { }
			}
			return super.getDatabasePath(name);
		}
	}

	@Test
	public void cancellingTheImportStopsAfterTheCurrentBook() throws Exception
	{
		List<File> books = Arrays.asList(TestBooks.simple(new File(tmp.getRoot(), "Alpha.epub"), "Alpha", "Ann"),
			TestBooks.simple(new File(tmp.getRoot(), "Beta.epub"), "Beta", "Bob"));
		CancelAtImport activity = Robolectric.buildActivity(CancelAtImport.class).setup().get();
		Thread[] worker = new Thread[1];
		// Each task runs on a new thread, kept in worker so the test can join it, while the main
		// looper stays under the test's control.
		ShadowPausedAsyncTask.overrideExecutor(r -> (worker[0] = new Thread(r)).start());
		String[] result = new String[1];
		// The task gets the activity whose database lookup blocks; its callback keeps the final
		// message.
		new EpubImportTask(activity, books, message -> result[0] = message).execute();
		// Waits until the worker is inside the first book's import, so the cancel arrives
		// mid-import.
		activity.importing.await();
		// Cancelling the progress dialog stops the import after the book it is working on.
		// Releasing the worker then lets that book finish and skips the second, giving 1 of 2.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		activity.cancelled.countDown();
		// Joining the worker before idling makes sure the task's result has been posted before the
		// main looper runs it.
		worker[0].join();
		ShadowLooper.idleMainLooper();
		assertEquals("1 of 2 books imported", result[0]);
	}

	@Test
	public void searchAndFiltersFindEachPartOfAValue() throws Exception
	{
		// Alpha has two creators and two subjects, Beta has one of each, and Gamma has none, so
		// each filter value splits the three books differently.
		File alpha = TestBooks.write(new File(tmp.getRoot(), "Alpha.epub"), "2.0", "<dc:title>Alpha</dc:title><dc:creator>Ann</dc:creator><dc:creator>Bob</dc:creator>"
			+ "<dc:subject>Space</dc:subject><dc:subject>Sci-Fi</dc:subject><dc:date>2003</dc:date>", 1, false);
		File beta = TestBooks.write(new File(tmp.getRoot(), "Beta.epub"), "2.0", "<dc:title>Beta</dc:title><dc:creator>Bob</dc:creator>"
			+ "<dc:subject>Space</dc:subject><dc:date>2002</dc:date>", 1, false);
		File gamma = TestBooks.write(new File(tmp.getRoot(), "Gamma.epub"), "2.0", "<dc:title>Gamma</dc:title><dc:date>2001</dc:date>", 1, false);
		MainActivity activity = startOnShelf(tmp.getRoot(), alpha, beta, gamma);
		assertEquals("[Alpha, Beta, Gamma]", titles(activity).toString());
		// The last book is opened, then a search leaves fewer books.
		((RecyclerView) activity.findViewById(R.id.booksLibrary)).findViewHolderForAdapterPosition(2).itemView.performClick();

		// The search view comes from the options menu built at setup; setQuery with false filters
		// the shelf without submitting.
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("bob", false);
		ShadowLooper.idleMainLooper();
		// The match ignores case: "bob" finds both books with that creator, including Alpha, where
		// it is the second creator.
		assertEquals("[Alpha, Beta]", titles(activity).toString());
		search.setQuery("", false);
		ShadowLooper.idleMainLooper();
		assertEquals("[Alpha, Beta, Gamma]", titles(activity).toString());

		openFilterPanel(activity);
		View filters = activity.findViewById(R.id.filter_list);
		// The list holds Show all, an entry for books without the value, and then each creator
		// once, even though one creator appears in two books.
		assertEquals("[Show all, Without author, Ann, Bob]", shown(filters, R.id.customspinnerTextView1).toString());
		chooseFilter(activity, "Bob");
		assertEquals("[Alpha, Beta]", titles(activity).toString());
		openFilterPanel(activity);
		chooseFilter(activity, "Without author");
		assertEquals("[Gamma]", titles(activity).toString());

		openFilterPanel(activity);
		((Spinner) activity.findViewById(R.id.filter_spinner)).setSelection(1);
		// Selection 1 switches the filter field to subjects; idling delivers the posted selection.
		ShadowLooper.idleMainLooper();
		assertEquals("[Show all, Without subject, Sci-Fi, Space]", shown(filters, R.id.customspinnerTextView1).toString());
		chooseFilter(activity, "Sci-Fi");
		assertEquals("[Alpha]", titles(activity).toString());
	}

	@Test
	public void sortsByEachChoiceBothWays() throws Exception
	{
		File alpha = TestBooks.write(new File(tmp.getRoot(), "Alpha.epub"), "2.0", "<dc:title>Alpha</dc:title><dc:creator>Cid</dc:creator>"
			+ "<dc:publisher>Zeta</dc:publisher><dc:date>2002</dc:date>", 1, false);
		File beta = TestBooks.write(new File(tmp.getRoot(), "Beta.epub"), "2.0", "<dc:title>Beta</dc:title><dc:creator>Abe</dc:creator>"
			+ "<dc:publisher>Mu</dc:publisher><dc:date>2001</dc:date>", 1, false);
		File gamma = TestBooks.write(new File(tmp.getRoot(), "Gamma.epub"), "2.0", "<dc:title>Gamma</dc:title><dc:creator>Bea</dc:creator>"
			+ "<dc:publisher>Alef</dc:publisher><dc:date>2003</dc:date>", 1, false);
		MainActivity activity = startOnShelf(tmp.getRoot(), alpha, beta, gamma);
		// Date comes first, newest first.
		assertEquals("[Gamma, Alpha, Beta]", titles(activity).toString());

		openFilterPanel(activity);
		Spinner sort = (Spinner) activity.findViewById(R.id.books_library_sort);
		// The expected ascending order for sort choices 0 to 3. The first three follow the books'
		// publisher, title and creator names.
		String[] orders = {"[Gamma, Beta, Alpha]", "[Alpha, Beta, Gamma]", "[Beta, Gamma, Alpha]", "[Gamma, Alpha, Beta]"};
		for (int type = 0; type < orders.length; type++)
		{
			sort.setSelection(type);
			ShadowLooper.idleMainLooper();
			assertEquals(sort.getSelectedItem().toString(), orders[type], titles(activity).toString());
			// The toggle turns the order around. It is clicked again so the next choice starts in
			// ascending order.
			activity.findViewById(R.id.sort_asc_desc).performClick();
			List<String> reversed = titles(activity);
			Collections.reverse(reversed);
			// The descending list read backwards must equal the ascending one, so descending is
			// exactly the reverse.
			assertEquals(sort.getSelectedItem() + " descending", orders[type], reversed.toString());
			activity.findViewById(R.id.sort_asc_desc).performClick();
		}
	}

	@Test
	public void popupReadsEditsAndDeletesABook() throws Exception
	{
		File alpha = TestBooks.simple(new File(tmp.getRoot(), "Alpha.epub"), "Alpha", "Ann");
		File beta = TestBooks.simple(new File(tmp.getRoot(), "Beta.epub"), "Beta", "Bob");
		MainActivity activity = startOnShelf(tmp.getRoot(), alpha, beta);
		// Beta's shelf position, used by the popup calls below.
		int position = titles(activity).indexOf("Beta");
		// The window has the focus (Robolectric's starts without it) and the shelf takes it: its
		// first book. D-pad right, then confirm opens the second book; confirm held shows its popup.
		Shadow.<ShadowViewRootImpl>extract(activity.getWindow().getDecorView().getViewRootImpl()).callWindowFocusChanged(true);
		activity.findViewById(R.id.booksLibrary).requestFocus();
		// Right moves focus from the first card to the second, and confirm opens it with book code
		// 2.
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER, 0);
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("BOOKCODE", 0));
		// Holding confirm for 1000 ms shows the popup instead of opening the book, so no activity
		// is started.
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER, 1000);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		PopupMenu held = ShadowPopupMenu.getLatestPopupMenu();
		// Read in the popup shown by the hold starts the reader for the same book.
		shadowOf(held).getOnMenuItemClickListener().onMenuItemClick(held.getMenu().findItem(R.id.menu_booksLibraryPopupRead));
		ShadowLooper.idleMainLooper();
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookViewActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(2, read.getIntExtra("BOOKCODE", 0));
		popup(activity, position, R.id.menu_booksLibraryPopupEdit);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditMetadataActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(beta.getPath(), edit.getStringExtra("EPUB_FILEPATH"));
		EditMetadataActivity editor = Robolectric.buildActivity(EditMetadataActivity.class, edit).setup().get();
		assertEquals("Beta.epub", ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle());
		// Delete removes the book from the shelf and from the library database but leaves the EPUB
		// file on disk.
		popup(activity, position, R.id.menu_booksLibraryPopupDelete);
		assertEquals("[Alpha]", titles(activity).toString());
		assertEquals(1, new BookDatabase(activity).searchBooks(3, null).size());
		assertTrue(beta.exists());
		// Deleting the last book switches the shelf to its empty state.
		popup(activity, 0, R.id.menu_booksLibraryPopupDelete);
		assertEquals("No books", ((TextView) activity.findViewById(R.id.book_count)).getText().toString());
		assertTrue(activity.findViewById(R.id.empty).isShown());
	}

	@Test
	public void theShelfItselfTakesTheKeysWhenTheCardsTakeNoFocus() throws Exception
	{
		File alpha = TestBooks.simple(new File(tmp.getRoot(), "Alpha.epub"), "Alpha", "Ann");
		File beta = TestBooks.simple(new File(tmp.getRoot(), "Beta.epub"), "Beta", "Bob");
		MainActivity activity = startOnShelf(tmp.getRoot(), alpha, beta);
		// As before Android 8, where a card takes no focus: the shelf has it and gets the keys.
		Shadow.<ShadowViewRootImpl>extract(activity.getWindow().getDecorView().getViewRootImpl()).callWindowFocusChanged(true);
		ViewGroup shelf = (ViewGroup) activity.findViewById(R.id.booksLibrary);
		// Blocking descendant focus keeps focus on the shelf itself, so the shelf must handle the
		// keys.
		shelf.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		assertTrue(shelf.requestFocus());

		// Confirm with no book selected opens nothing.
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER, 0);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Right selects the first book; confirm held shows its popup and its release opens nothing.
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		// The long press shows the popup, and its release must not also open the book.
		hold(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(ShadowPopupMenu.getLatestPopupMenu() != null);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// A plain confirm afterwards opens the first book, which is still selected.
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER, 0);
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("BOOKCODE", 0));
	}
}
