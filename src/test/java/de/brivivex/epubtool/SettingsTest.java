/*
 * Checks the first run. With first_run unset, the main activity starts the settings for a result,
 * the folder picker there chooses the library, and the main activity then shows the new root.
 * Robolectric keeps no real activity stack, so the test steps the main activity through pause,
 * stop, restart and resume itself and hands it the settings' result.
 */
package de.brivivex.epubtool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import de.brivivex.epubtool.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theFolderPickedOnTheFirstRunBecomesTheRoot() throws Exception
	{
		// The root Fiction/SciFi lies in a library folder with a book; the app has not run yet.
		TestBooks.simple(new File(tmp.getRoot(), "Top.epub"), "Top", "Ann");
		new File(tmp.getRoot(), "Fiction/SciFi").mkdirs();
		new File(tmp.getRoot(), "Fiction/(Archive)").mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		// epubDir points at Fiction, so the picker opens there; first_run is left unset, so the
		// settings start on launch.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("epubDir", new File(tmp.getRoot(), "Fiction").getPath()).commit();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();

		// The settings open; the folder row opens the picker, where ".." and OK choose the library.
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		// Moves the main activity to stopped, as it would be while the settings cover it.
		main.pause().stop();
		Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		ListView rows = (ListView) settings.findViewById(android.R.id.list);
		// Row 0 is the folder setting; clicking it opens the directory chooser dialog.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView folders = (ListView) chooser.findViewById(R.id.directory_list);
		// Position 0 is ".." and 1 is (Archive). Tapping ".." and then OK chooses the parent
		// folder, the temporary root, as the library.
		assertEquals("..", folders.getItemAtPosition(0));
		assertEquals("(Archive)", folders.getItemAtPosition(1));
		folders.performItemClick(null, 0, 0);
		((AlertDialog) chooser).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Back finishes the settings; Robolectric's onBackPressed would skip Preferences.finish.
		settings.finish();
		main.restart();
		// receiveResult hands the settings' result code and data to the main activity for the
		// original request, as onActivityResult would get them.
		shadowOf(main.get()).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		main.resume();
		ShadowLooper.idleMainLooper();

		MainActivity activity = main.get();
		// The root is now the temporary folder, with Fiction as its one sub-folder and Top.epub as
		// its one book.
		assertEquals("[Folders, (1), Fiction, EPUB files, (1), Top.epub]", FolderBrowserTest.shown(activity, R.id.recycler_view));
		assertEquals("[Folders]", FolderBrowserTest.shown(activity, R.id.breadcrumb_layout));
		// Going into Fiction and back through the breadcrumb must show the root's listing
		// unchanged.
		FolderBrowserTest.tap(activity, R.id.recycler_view, "Fiction");
		FolderBrowserTest.tap(activity, R.id.breadcrumb_layout, "Folders");
		assertEquals("[Folders, (1), Fiction, EPUB files, (1), Top.epub]", FolderBrowserTest.shown(activity, R.id.recycler_view));
	}
}
