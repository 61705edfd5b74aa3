/*
 * Replaces Robolectric's WebView shadow in classes that list it in Config shadows. Each loadUrl is
 * appended to loaded in call order before the stock shadow handles it, so getLastLoadedUrl still
 * works.
 */
package de.brivivex.epubtool;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** A ShadowWebView that keeps every URL the web view was asked to load, scripts included. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView
{
	public final List<String> loaded = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(String url)
	{
		loaded.add(url);
		super.loadUrl(url);
	}
}
