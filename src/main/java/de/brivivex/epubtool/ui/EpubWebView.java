/*
 * A WebView that shows an EPUB one spine chapter at a time. setBook opens the book through
 * EpubBook and shows its first chapter; nextChapter and previousChapter ask EpubBook for the
 * neighbouring chapter Uri relative to the one shown. The WebViewClient answers every request from
 * the archive through EpubBook.openResource, and requests it can't answer are left to the WebView.
 */
package de.brivivex.epubtool.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.brivivex.epubtool.metadata.EpubBook;
import de.brivivex.epubtool.metadata.EpubResource;

/**
 * Shows an EPUB one spine chapter at a time. Chapters are loaded under the book's file Uris
 * (EpubBook.toFileUri) and every request, the chapter and what it links to, is answered from the
 * archive through EpubBook.openResource.
 */
public class EpubWebView extends WebView
{
	private EpubBook book;
	private Uri chapter;

	public EpubWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWebViewClient(new WebViewClient()
		{
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
			{
				// Requests arriving before setBook, or for anything the book can't open, return
				// null so the WebView handles them itself.
				EpubResource resource = book == null ? null : book.openResource(request.getUrl());
				if(resource == null || resource.getStream() == null)
				{
					return null;
				}
				return new WebResourceResponse(resource.getName(), "UTF-8", resource.getStream());
			}
		});
	}

	/**
	 * Opens the EPUB at the path and shows its first chapter.
	 */
	public void setBook(String path)
	{
		book = new EpubBook(path);
		showChapter(book.getFirstUri());
	}

	/**
	 * Past the end of the spine, or for a book without chapters, nothing changes.
	 */
	public void nextChapter()
	{
		// chapter stays null until a chapter was shown, which also keeps these methods from using
		// a book that was never set.
		if(chapter != null)
		{
			showChapter(book.getNextUri(chapter));
		}
	}

	public void previousChapter()
	{
		if(chapter != null)
		{
			showChapter(book.getPreviousUri(chapter));
		}
	}

	private void showChapter(Uri uri)
	{
		// A null Uri (before the first or after the last chapter) leaves the current chapter and
		// the page as they are.
		if(uri != null)
		{
			chapter = uri;
			loadUrl(uri.toString());
		}
	}
}
