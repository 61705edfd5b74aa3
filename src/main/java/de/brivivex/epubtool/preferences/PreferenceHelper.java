/*
 * Holds one process-wide SharedPreferences in a static field that only Builder.build assigns. The
 * getters read from that field and throw NullPointerException if called before build. Builder
 * collects a context, a name, a mode and the default flag, and build picks either the default
 * store or the named one.
 */
package de.brivivex.epubtool.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's settings. The Builder, run once in EpubToolApplication.onCreate,
 * chooses the store: the default SharedPreferences (the ones MainActivity reads through
 * PreferenceManager) or a named one opened with the given mode.
 */
public class PreferenceHelper
{
	/**
	 * Package-visible, so Preferences reads and writes the same store directly.
	 */
	static SharedPreferences prefs;

	public static boolean getBoolean(String key, boolean defValue)
	{
		return prefs.getBoolean(key, defValue);
	}

	public static String getString(String key, String defValue)
	{
		return prefs.getString(key, defValue);
	}

	public static class Builder
	{
		private Context context;
		private int mode;
		private String name;
		private boolean useDefault;

		public Builder setContext(Context context)
		{
			this.context = context;
			return this;
		}

		public Builder setMode(int mode)
		{
			this.mode = mode;
			return this;
		}

		public Builder setName(String name)
		{
			this.name = name;
			return this;
		}

		public Builder setUseDefault(boolean useDefault)
		{
			this.useDefault = useDefault;
			return this;
		}

		public void build()
		{
			// With useDefault set, name and mode are ignored. Otherwise they pick the file, with
			// mode 0 (MODE_PRIVATE) when setMode was never called.
			prefs = useDefault ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(name, mode);
		}
	}
}
