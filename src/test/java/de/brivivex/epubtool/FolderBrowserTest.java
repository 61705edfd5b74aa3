/*
 * Checks the folder browser across several paths: entering folders from the list and the
 * breadcrumbs, a pull-to-refresh, and back navigation up to the root. It also covers the double
 * back to exit, crumbs kept across a recreated activity, and browsing from the file-system root.
 * find locates a text in the view tree, and tap clicks that text's nearest clickable ancestor and
 * lets the main looper run. shown flattens a view's texts into one string for comparison.
 * TextToast gives each text toast a view so MainActivity has one to colour.
 */
package de.brivivex.epubtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.brivivex.epubtool.editor.FolderLibraryFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FolderBrowserTest.TextToast.class)
public class FolderBrowserTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * On a device an app with targetSdk 28 gets a text toast with its view; Robolectric's toast has
	 * none, and MainActivity colours that view.
	 */
	@Implements(Toast.class)
	public static class TextToast extends ShadowToast
	{
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration)
		{
			// Robolectric's own toast is kept, so getTextOfLatestToast still reports the text;
			// only a TextView is attached to it.
			Toast toast = ShadowToast.makeText(context, text, duration);
			TextView view = new TextView(context);
			view.setText(text);
			toast.setView(view);
			return toast;
		}

		@Implementation
		protected static Toast makeText(Context context, int resId, int duration)
		{
			// Resource texts are resolved and sent through the CharSequence version so they get a
			// view too.
			return makeText(context, context.getText(resId), duration);
		}
	}

	/** The first view under parent showing this text. */
	static View find(View parent, String text)
	{
		// Depth-first with an exact text match; null when nothing in the subtree shows the text.
		if (parent instanceof TextView && text.equals(((TextView) parent).getText().toString()))
		{
			return parent;
		}
		for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++)
		{
			View found = find(((ViewGroup) parent).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Taps the text shown under the view with this id, as the user would (its row or crumb takes the tap). */
	static void tap(MainActivity activity, int id, String text)
	{
		View view = find(activity.findViewById(id), text);
		// Rows and crumbs show their text in a child, while the click listener sits on an ancestor
		// found by walking up; the text must be present, since find returns null otherwise.
		while (!view.hasOnClickListeners())
		{
			view = (View) view.getParent();
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	static String shown(MainActivity activity, int id)
	{
		return MainActivityTest.texts(activity.findViewById(id), new ArrayList<String>()).toString();
	}

	@Test
	public void browsesIntoAFolderAndBack() throws Exception
	{
		File root = tmp.getRoot();
		TestBooks.write(new File(root, "Top.epub"), "2.0", "<dc:title>Top</dc:title>", 1, true);
		TestBooks.simple(new File(root, "Fiction/Novel.epub"), "Novel", "Ann");
		new File(root, "Fiction/SciFi").mkdirs();
		// The root is stored with a trailing slash, as the default "/sdcard/" is.
		MainActivity activity = MainActivityTest.start(root.getPath() + File.separator);
		View top = find(activity.findViewById(R.id.recycler_view), "Top.epub");
		ImageView cover = (ImageView) ((View) top.getParent()).findViewById(R.id.epub_cover);
		// Top.epub was written with a cover, so its row shows a decoded bitmap.
		assertTrue(cover.getDrawable() instanceof BitmapDrawable);

		tap(activity, R.id.recycler_view, "Fiction");
		// Inside Fiction the list shows a folders section with its count (1) and SciFi, then an
		// EPUB section with (1) and Novel.epub.
		assertEquals("[Folders, (1), SciFi, EPUB files, (1), Novel.epub]", shown(activity, R.id.recycler_view));
		assertEquals("[Folders, /, Fiction]", shown(activity, R.id.breadcrumb_layout));
		tap(activity, R.id.recycler_view, "SciFi");
		assertEquals("[Folders, /, Fiction, /, SciFi]", shown(activity, R.id.breadcrumb_layout));
		// Tapping a crumb returns to that folder and drops the crumbs after it.
		tap(activity, R.id.breadcrumb_layout, "Fiction");
		assertEquals("[Folders, /, Fiction]", shown(activity, R.id.breadcrumb_layout));

		// A book added meanwhile shows after a pull down the list.
		TestBooks.simple(new File(root, "Fiction/Second.epub"), "Second", "Bob");
		View refresh = activity.findViewById(R.id.swipeRefreshLayout);
		// A drag down from y=10 to y=600 over 100 ms triggers the refresh, which rescans Fiction
		// and now counts two books.
		refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 600, 0));
		assertEquals("[Folders, (1), SciFi, EPUB files, (2), Novel.epub, Second.epub]", shown(activity, R.id.recycler_view));

		// While not at the root, back goes up one folder.
		activity.onBackPressed();
		assertEquals("[Folders, (1), Fiction, EPUB files, (1), Top.epub]", shown(activity, R.id.recycler_view));
		assertEquals("[Folders]", shown(activity, R.id.breadcrumb_layout));
		activity.onBackPressed();
		// At the root the first back only warns with a toast; the second finishes the activity.
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTurnedScreenKeepsTheCrumbsWithTheFolder() throws Exception
	{
		File root = tmp.getRoot();
		TestBooks.simple(new File(root, "Fiction/Novel.epub"), "Novel", "Ann");
		// settings stores the root folder the activity starts in.
		MainActivityTest.settings(root.getPath());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		tap(controller.get(), R.id.recycler_view, "Fiction");
		// One back after recreation reaching the root listing shows the activity was still in
		// Fiction with its crumb.
		controller.recreate();
		MainActivity activity = controller.get();
		activity.onBackPressed();
		assertEquals("[Folders, (1), Fiction]", shown(activity, R.id.recycler_view));
		assertEquals("[Folders]", shown(activity, R.id.breadcrumb_layout));
	}

	@Test
	public void browsesFromTheFileSystemRoot() throws Exception
	{
		// With the root "/" each folder of the temporary folder's path gets its crumb.
		String[] parts = tmp.getRoot().getPath().split(File.separator);
		MainActivity activity = MainActivityTest.start(File.separator);
		tap(activity, R.id.recycler_view, parts[1]);
		tap(activity, R.id.recycler_view, parts[2]);
		assertEquals("[Folders, /, " + parts[1] + ", /, " + parts[2] + "]", shown(activity, R.id.breadcrumb_layout));
		tap(activity, R.id.breadcrumb_layout, parts[1]);
		assertEquals("[Folders, /, " + parts[1] + "]", shown(activity, R.id.breadcrumb_layout));
		assertTrue(shown(activity, R.id.recycler_view).contains(parts[2]));

		// Up from the root stays there.
		tap(activity, R.id.breadcrumb_layout, "Folders");
		String top = shown(activity, R.id.recycler_view);
		FolderLibraryFragment folders = (FolderLibraryFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
		folders.goUp();
		folders.goUp();
		assertEquals(top, shown(activity, R.id.recycler_view));
	}
}
