/*
 * Wraps a BookDatabase opened on the given context; it has no other state or methods.
 */
package de.brivivex.epubtool.skyReader;

import android.content.Context;

/**
 * The editor's handle on the reader library.
 */
public class BookStore
{
	private final BookDatabase database;

	public BookStore(Context context)
	{
		this.database = new BookDatabase(context);
	}
}
