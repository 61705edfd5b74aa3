/*
 * Puts a book's cover into an ImageView and decodes it at most once per path while it stays in a
 * cache shared by all instances; clearCache drops one path so that the next load reads the book
 * again.
 */
package de.brivivex.epubtool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import de.brivivex.epubtool.metadata.EpubBook;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an EPUB's cover, read from the book with EpubBook.getCoverStream, and keeps the decoded
 * covers in memory by file path. A book without a readable cover, or one that can't be read at all,
 * leaves the view as it is.
 */
public class CoverLoader
{
	/**
	 * This LruCache counts entries, not bytes, so it holds up to 32 decoded covers and drops the
	 * least recently used first; because it is static, every CoverLoader shares it.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<>(32);

	public CoverLoader(Context context)
	{
	}

	public void load(String epubPath, ImageView imageView)
	{
		Bitmap cover = cache.get(epubPath);
		if (cover == null)
		{
			EpubBook book = new EpubBook(epubPath);
			// A book with an error message gets a null resource, which try-with-resources allows
			// and does not close; any stream that is opened is closed after decoding.
			try (InputStream in = book.getErrorMessage() != null ? null : book.getCoverStream())
			{
				cover = in == null ? null : BitmapFactory.decodeStream(in);
			}
			catch (IOException e)
			{
				cover = null;
			}
			// Failures are not cached, so a book without a cover is opened again on every call.
			if (cover == null)
			{
				return;
			}
			cache.put(epubPath, cover);
		}
		imageView.setImageBitmap(cover);
	}

	public void clearCache(String epubPath)
	{
		cache.remove(epubPath);
	}
}
