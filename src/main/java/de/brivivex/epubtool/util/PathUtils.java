/*
 * Static helpers: resolve and getDirectory work on archive paths as plain strings, and getBasePath
 * gives the app's data folder on the device.
 */
package de.brivivex.epubtool.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths inside an EPUB archive, which use "/" and have no leading slash, and the app's own data
 * folder.
 */
public class PathUtils
{
	/**
	 * Resolves href against the folder base and drops "." and ".." segments, so "OEBPS" and
	 * "../Images/a.jpg" give "Images/a.jpg". An empty or null base leaves href relative to the
	 * archive root.
	 */
	public static String resolve(String base, String href)
	{
		// Trace: base "OEBPS/Text" and href "./a.xhtml" join to "OEBPS/Text/./a.xhtml", and the
		// loop reduces that to "OEBPS/Text/a.xhtml".
		String path = (base == null || base.isEmpty()) ? href : base + "/" + href;
		List<String> segments = new ArrayList<>();
		for(String segment : path.split("/"))
		{
			// A ".." removes the last kept segment; at the root there is nothing to remove and it
			// is dropped, so "../../a" gives "a".
			if(segment.equals(".."))
			{
				if(!segments.isEmpty())
				{
					segments.remove(segments.size() - 1);
				}
			}
			else if(!segment.isEmpty() && !segment.equals("."))
			{
				segments.add(segment);
			}
		}
		return TextJoiner.join(segments, "/");
	}

	/**
	 * The folder part of an archive path: "OEBPS/content.opf" gives "OEBPS", "content.opf" gives
	 * "".
	 */
	public static String getDirectory(String path)
	{
		int index = path.lastIndexOf('/');
		return index < 0 ? "" : path.substring(0, index);
	}

	/**
	 * The app's database folder, created when missing.
	 */
	public static String getBasePath(Context context)
	{
		// The database file need not exist; only its parent folder is created and returned.
		File folder = context.getDatabasePath("ePubTool.db").getParentFile();
		folder.mkdirs();
		return folder.getPath();
	}
}
