package de.brivivex.epubtool.skyReader;

import android.app.Activity;
import android.os.Bundle;

import app.reader.BookView;
import app.reader.ContentEntry;
import app.reader.ZipResolver;
import app.reader.model.BookEntry;
import de.brivivex.epubtool.EpubToolApplication;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows the book of the library with the int extra BOOKCODE in the reader engine.
 */
public class BookViewActivity extends Activity
{
	public BookView bookView;
	private ZipFile zip;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int bookCode = getIntent().getIntExtra("BOOKCODE", -1);
		BookDatabase database = new BookDatabase(this);
		BookEntry book = null;
		for(BookEntry entry : database.searchBooks(3, null))
		{
			if(entry.bookCode == bookCode)
			{
				book = entry;
			}
		}
		database.close();
		if(book == null)
		{
			finish();
			return;
		}
		File file = new File(book.filePath);
		try
		{
			zip = new ZipFile(file);
		}
		catch(IOException e)
		{
			finish();
			return;
		}
		EpubToolApplication app = (EpubToolApplication) getApplication();
		bookView = new BookView(this);
		bookView.bookUrl = file.getParent();
		bookView.bookPath = file.getName();
		bookView.setContentProvider(new EpubZip());
		bookView.setInternalServerIPAddress("127.0.0.1");
		if(app.fonts.size() > 0)
		{
			bookView.setFontName(app.fonts.get(0).name);
		}
		bookView.setFontSize(app.fontSize);
		setContentView(bookView);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			if(zip != null)
			{
				zip.close();
			}
		}
		catch(IOException e)
		{
		}
	}

	/**
	 * The engine's server asks for "/{book name}/{path in the EPUB}"; the entry is read from the zip.
	 */
	private class EpubZip implements ZipResolver
	{
		private ZipEntry find(String fullPath)
		{
			String path = fullPath.startsWith("/") ? fullPath.substring(1) : fullPath;
			return zip.getEntry(path.substring(path.indexOf('/') + 1));
		}

		@Override
		public ContentEntry getEntry(String storePath, String fullPath)
		{
			ZipEntry entry = find(fullPath);
			if(entry == null)
			{
				return null;
			}
			ContentEntry content = new ContentEntry();
			try
			{
				content.stream = zip.getInputStream(entry);
			}
			catch(IOException e)
			{
				return null;
			}
			content.size = entry.getSize();
			return content;
		}

		@Override
		public boolean hasEntry(String storePath, String fullPath)
		{
			return find(fullPath) != null;
		}
	}
}
