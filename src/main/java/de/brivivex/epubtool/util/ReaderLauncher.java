/*
 * Imports an EPUB into the reader's library: addToLibrary reads the metadata, fills a BookEntry
 * and saves it through BookDatabase, and importBook keeps the result only when the save gave a
 * usable code.
 */
package de.brivivex.epubtool.util;

import android.app.Activity;
import android.content.Context;

import app.reader.model.BookEntry;
import app.reader.model.BookInfo;
import de.brivivex.epubtool.metadata.BookMetadata;
import de.brivivex.epubtool.metadata.EpubBook;
import de.brivivex.epubtool.skyReader.BookDatabase;

import java.io.File;

/**
 * Puts EPUB files into the reader library (skyReader.BookDatabase), reading title, creators,
 * publisher, subjects and date with EpubBook.
 */
public class ReaderLauncher
{
	/**
	 * Adds the book to the library, or refreshes its record there, and returns the bookCode the
	 * reader opens it by. available is false when the file can't be read as an EPUB.
	 */
	public static BookInfo addToLibrary(Context context, String zipPath)
	{
		BookInfo info = new BookInfo();
		EpubBook epub = new EpubBook(zipPath);
		BookMetadata metadata = epub.getMetadata();
		// No metadata means the file could not be read as an EPUB; the fresh BookInfo is returned
		// without opening the database.
		if(metadata == null)
		{
			return info;
		}
		BookEntry book = new BookEntry();
		book.filePath = zipPath;
		book.fileName = new File(zipPath).getName();
		book.title = textOf(metadata.getTitle());
		book.author = textOf(metadata.getCreatorsText());
		book.publisher = textOf(metadata.getPublisher());
		book.subject = textOf(metadata.getSubjectsJoined());
		book.date = textOf(metadata.getDate());
		// The database is opened for each call and closed in the finally block, even when saveBook
		// throws.
		BookDatabase database = new BookDatabase(context);
		try
		{
			info.bookCode = database.saveBook(book);
			// A code of 0 or less counts as a failed save.
			info.available = info.bookCode > 0;
		}
		finally
		{
			database.close();
		}
		return info;
	}

	/**
	 * Imports one file into the library; null when it could not be imported.
	 */
	public static BookInfo importBook(Activity activity, String path)
	{
		BookInfo info = addToLibrary(activity, path);
		return info.available ? info : null;
	}

	/**
	 * Turns null into "" and trims the text, so the record never holds null or padded values.
	 */
	private static String textOf(String value)
	{
		return value == null ? "" : value.trim();
	}
}
