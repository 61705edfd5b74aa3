/*
 * Launches MainActivity under Robolectric with a chosen book folder and reports what its first
 * screen shows. start() stores the epubDir setting and grants the storage permission unless told
 * not to. It then builds the activity through its lifecycle and answers any permission request
 * with a refusal. Last, it hands the window and any showing dialog to print(), names a started
 * activity and draws the window into a PNG. The main looper is idled after setup and after the
 * refusal so that posted work has run before the views are read.
 */
package de.brivivex.epubtool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, under Robolectric: `mvn -q test -Dtest=StartApp -Dbooks=DIR`.
 * DIR becomes the epubDir setting; the storage permission is granted as the user would (not with
 * -Dgrant=false). It prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes at once, so the setting is in place when the activity reads it; without
		// -Dbooks the folder is /sdcard/.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("epubDir", System.getProperty("books", "/sdcard/")).commit();
		// Only the exact value false skips the grant; a missing property grants.
		if (!"false".equals(System.getProperty("grant")))
		{
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null)
		{
			// The user refuses the system's permission request; Android then asks for the rationale.
			System.out.println("permission asked: " + String.join(", ", request.requestedPermissions) + ", refused");
			// Only the first requested permission is marked as needing a rationale.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], true);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
			ShadowLooper.idleMainLooper();
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// Only the most recent dialog is printed, and only while it shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			print(dialog.getWindow().getDecorView(), "dialog: ");
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null && started.getComponent() != null)
		{
			System.out.println("started: " + started.getComponent().getClassName());
		}
		// The window's size follows the w411dp-h731dp qualifiers; the target folder must exist, or
		// opening the stream fails.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the tree depth first with the same prefix at every level. An invisible view is skipped
	 * together with its whole subtree, and an empty TextView prints nothing. An ImageView counts
	 * only when it holds a BitmapDrawable.
	 */
	private static void print(View view, String prefix)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(prefix + ((TextView) view).getText());
		}
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
		{
			System.out.println(prefix + "[image]");
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i), prefix);
			}
		}
	}
}
