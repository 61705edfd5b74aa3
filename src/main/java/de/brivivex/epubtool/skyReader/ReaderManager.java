/*
 * Holds at most one Library per index in a list. fetchLibrary returns the stored one or creates
 * and stores a new one; updateLibrary replaces the stored one with the given object.
 */
package de.brivivex.epubtool.skyReader;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the reader libraries of the application, creating one the first time its index is
 * fetched.
 */
public class ReaderManager
{
	private final List<Library> libraries = new ArrayList<>();

	public ReaderManager(Application application)
	{
	}

	public Library fetchLibrary(int index)
	{
		for (Library library : libraries)
		{
			if (library.index == index)
			{
				return library;
			}
		}
		Library library = new Library(index);
		libraries.add(library);
		return library;
	}

	public void updateLibrary(Library library)
	{
		// fetchLibrary creates the entry if it is missing, so there is always exactly one to
		// remove before the new object is added, and the list never holds two libraries with the
		// same index.
		libraries.remove(fetchLibrary(library.index));
		libraries.add(library);
	}
}
