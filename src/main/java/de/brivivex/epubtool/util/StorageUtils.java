/*
 * Tells whether a file is on removable storage by comparing its canonical path with the root of
 * each secondary volume's app folder.
 */
package de.brivivex.epubtool.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class StorageUtils
{
	/**
	 * True when the file lies on a secondary external volume (a removable SD card). Each volume's
	 * root is taken from its app folder, "<root>/Android/data/<package>/files"; the first entry is
	 * the primary storage.
	 */
	public static boolean isOnExtSdCard(File file, Context context)
	{
		File[] dirs = context.getExternalFilesDirs(null);
		try
		{
			String path = file.getCanonicalPath();
			// Index 0 is the primary volume, so the loop starts at 1; a null entry is a volume
			// that is not available right now.
			for(int i = 1; i < dirs.length; i++)
			{
				if(dirs[i] == null)
				{
					continue;
				}
				String dir = dirs[i].getCanonicalPath();
				int index = dir.indexOf("/Android/data/");
				// "/storage/card/Android/data/pkg/files" gives the root "/storage/card"; a path
				// without the marker is used whole.
				String root = index < 0 ? dir : dir.substring(0, index);
				// The added "/" stops "/storage/card2/x" from matching the root "/storage/card".
				if(path.equals(root) || path.startsWith(root + "/"))
				{
					return true;
				}
			}
		}
		catch(IOException e)
		{
			return false;
		}
		return false;
	}
}
