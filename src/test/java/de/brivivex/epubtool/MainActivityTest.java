/*
 * Robolectric tests of the main screen. The helpers commit the library folder, the first-run flag
 * and the storage permission before the activity is built, so the activity sees them from its
 * first lifecycle step. They then drain the main looper so that posted work, such as filling the
 * folder list, is done before anything is asserted. texts flattens a view tree into its visible
 * strings so a whole list can be compared as one string. The other test classes reuse start,
 * settings and texts.
 */
package de.brivivex.epubtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts the app on a folder with a sub-folder and two EPUBs; returns the activity. */
	static MainActivity start(File root)
	{
		// File.getPath drops a trailing separator, so a test that needs the slash kept must call
		// the String overload instead.
		return start(root.getPath());
	}

	/** Starts the app with this epubDir setting, written as it is given (a trailing slash kept). */
	static MainActivity start(String root)
	{
		// The settings are written before the build because setup drives the activity through
		// create, start and resume in one call.
		settings(root);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the messages the activity posted while starting, so the list it shows is complete
		// before any test reads it.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Stores this epubDir setting, the first run done, and grants the storage permission. */
	static void settings(String root)
	{
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, unlike apply, so the values are already stored when the
		// activity reads them during setup.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("epubDir", root).putBoolean("first_run", false).commit();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The visible texts of the folder view, in order. */
	static List<String> texts(View view, List<String> out)
	{
		// Invisible or gone views are skipped along with everything below them. A TextView with
		// text is taken whole and never descended into, and an empty TextView adds nothing.
		if (view.getVisibility() == View.VISIBLE)
		{
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			{
				out.add(((TextView) view).getText().toString());
			}
			else if (view instanceof ViewGroup)
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{
					texts(((ViewGroup) view).getChildAt(i), out);
				}
			}
		}
		return out;
	}

	@Test
	public void startsOnTheFolderView() throws Exception
	{
		TestBooks.simple(new File(tmp.getRoot(), "Alpha.epub"), "Alpha", "Ann");
		TestBooks.simple(new File(tmp.getRoot(), "Beta.epub"), "Beta", "Bob");
		new File(tmp.getRoot(), "Sub").mkdir();
		MainActivity activity = start(tmp.getRoot());
		List<String> shown = texts(activity.findViewById(R.id.recycler_view), new ArrayList<String>());
		// Each section is a header followed by its count: one sub-folder, then two EPUB files.
		assertEquals("[Folders, (1), Sub, EPUB files, (2), Alpha.epub, Beta.epub]", shown.toString());
		assertTrue(activity.findViewById(R.id.main_toolbar).isShown());
	}

	@Test
	public void storageRefusedForGoodIsNotAskedForAgain()
	{
		// The user refused with "don't ask again": the system gives no rationale and refuses at once.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_run", false).commit();
		// Only first_run is stored here and no permission is granted, so the activity asks for
		// storage access while it starts.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		// The denial is passed back with the permissions from the captured request, as the system
		// would report them.
		activity.onRequestPermissionsResult(77, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Storage access was not granted.", ShadowToast.getTextOfLatestToast());
		// The same request object is still the latest one, which shows that no second request was
		// made after the refusal.
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
	}
}
