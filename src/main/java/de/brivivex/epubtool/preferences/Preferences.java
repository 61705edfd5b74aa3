/*
 * Settings activity that hosts SettingsFragment and offers static helpers over
 * PreferenceHelper.prefs, so every caller shares one store. The fragment shows the saved root
 * folder as its summary and opens DirectoryChooserDialog, whose result it saves through put and
 * shows as the new summary. finish runs on every way out, back included: it marks the first run
 * done and returns the root folder as a file URI.
 */
package de.brivivex.epubtool.preferences;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.dialog.DirectoryChooserDialog;

import java.io.File;

/**
 * The settings screen: the EPUB root folder (epubDir, chosen with DirectoryChooserDialog), the
 * backup choice (epubBackup) and start_with_shelf. Leaving it clears first_run and returns
 * RESULT_OK with the root folder as data. The static calls read and write the same store.
 */
public class Preferences extends Activity
{
	public static void put(String key, String value)
	{
		// apply writes to disk in the background, while reads from prefs see the new value at
		// once.
		PreferenceHelper.prefs.edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue)
	{
		return PreferenceHelper.prefs.getBoolean(key, defValue);
	}

	/**
	 * Whether a saved book keeps a .bak copy (epubBackup).
	 */
	public static boolean isBackupEnabled()
	{
		// Backups stay on unless epubBackup has been saved as false.
		return getBoolean("epubBackup", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After recreation the restored fragment is kept instead of adding a second one.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}

	@Override
	public void finish()
	{
		PreferenceHelper.prefs.edit().putBoolean("first_run", false).apply();
		// Without a saved epubDir, the hard-coded default folder is returned.
		String root = PreferenceHelper.getString("epubDir", "/sdcard/");
		// Uri.fromFile gives a file-scheme URI for the folder.
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(root))));
		super.finish();
	}

	public static class SettingsFragment extends PreferenceFragment
	{
		private Preference rootPreference;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The epubDir key must exist in R.xml.preferences, or findPreference returns null and
			// the next line throws.
			addPreferencesFromResource(R.xml.preferences);
			rootPreference = findPreference("epubDir");
			rootPreference.setSummary(PreferenceHelper.getString("epubDir", "/sdcard/"));
			rootPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					DirectoryChooserDialog chooser = DirectoryChooserDialog.newInstance(PreferenceHelper.getString("epubDir", "/sdcard/"));
					// The dialog gets this fragment as its target, with request code 0, which
					// onActivityResult does not check.
					chooser.setTargetFragment(SettingsFragment.this, 0);
					chooser.show(getFragmentManager(), "directory_chooser");
					return true;
				}
			});
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Only the result code is checked. On a match, the new path is saved and shown as the
			// summary.
			if (resultCode == R.integer.dir_chooser_result_code)
			{
				// data must carry a newPath string extra. Otherwise a null is stored and shown.
				String newPath = data.getStringExtra("newPath");
				put("epubDir", newPath);
				rootPreference.setSummary(newPath);
			}
		}
	}
}
