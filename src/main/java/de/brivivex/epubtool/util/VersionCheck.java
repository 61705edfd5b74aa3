/*
 * Small platform queries: whether the device runs API 23 (Marshmallow) or later, and this app's
 * version name.
 */
package de.brivivex.epubtool.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class VersionCheck
{
	public static boolean isMarshmallowOrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * The versionName of this app's package, or an empty string when the package can't be read.
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			// Flag 0 asks for the basic package info only, with no extra data.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
}
