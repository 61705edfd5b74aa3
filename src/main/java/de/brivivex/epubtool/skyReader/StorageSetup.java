/*
 * Makes sure the reader's shared base directory is set and exists; init falls back to the app's
 * external files folder when nothing was set before.
 */
package de.brivivex.epubtool.skyReader;

import android.content.Context;

import java.io.File;

/**
 * Creates the reader's base directory (Library.getBaseDirectory), falling back to the app's
 * external files folder when none is set.
 */
public class StorageSetup
{
	private final Context context;

	public StorageSetup(Context context)
	{
		this.context = context;
	}

	public void init()
	{
		if (Library.getBaseDirectory() == null)
		{
			Library.setBaseDirectory(context.getExternalFilesDir(null).getAbsolutePath());
		}
		// mkdirs also creates missing parents and does nothing when the folder already exists, so
		// init can run repeatedly.
		new File(Library.getBaseDirectory()).mkdirs();
	}
}
