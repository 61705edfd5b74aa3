/*
 * Shows a web page that looks up a word, taken at first from the "WWWSEARCH" intent extra, using
 * one of four providers picked in a toolbar spinner next to a SearchView. onCreate restores the
 * last provider index, reads the query and sets up the WebView. onCreateOptionsMenu builds the
 * spinner and the search field, and the first onPrepareOptionsMenu after onCreate fills in the
 * query and calls performSearch. After that, each submitted query searches again, and collapsing
 * the search field finishes the activity. onPause stores the provider index under
 * "LastSearchProvider". SearchPageClient keeps followed links inside the WebView and toggles the
 * progress bar.
 */
package de.brivivex.epubtool;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.text.MessageFormat;

public class WebSearchActivity extends AppCompatActivity
{
	private String searchQuery;
	private View contentView;
	/**
	 * True from onCreate until the first onPrepareOptionsMenu consumes it to run the initial
	 * search.
	 */
	private boolean initialized;
	/**
	 * Spinner position restored from and saved to preferences. performSearch reads the spinner
	 * itself, not this field.
	 */
	private int providerIndex;
	private ProgressBar progressBar;
	private MenuItem searchMenuItem;
	private View controlsView;

	private SearchView searchView;
	private Spinner providerSpinner;
	private WebView webView;

    private final Handler handler = new Handler();

	private final Runnable hideRunnable = new Runnable()
	{
		@Override
        @SuppressLint("InlinedApi")
		public void run()
		{
		}
	};

	private final View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
        public boolean onTouch(View view, MotionEvent motionEvent)
		{
			return false;
		}
	};

	/**
	 * Must run after setContentView, because it looks up views from that layout. Pinch zoom stays
	 * enabled while the on-screen zoom buttons are hidden.
	 */
	private void initWebView()
	{
		progressBar = (ProgressBar) findViewById(R.id.progress_spinner);

        webView = (WebView) findViewById(R.id.reader_search_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.setWebViewClient(new SearchPageClient());
        webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView webView, int progress)
			{
			}
		});
	}

	private final Runnable showRunnable = new Runnable()
	{
		@Override
		public void run()
		{
		}
	};

	/**
	 * Builds the provider URL and loads it. {0} is searchQuery, URL-encoded, and {1} is the
	 * locale's language code. For example, query "Haus", language "de" and wikipedia give the de
	 * subdomain with a path ending in /wiki/Haus.
	 */
	private void performSearch()
	{
        Object[] args = {
                Uri.encode(searchQuery),
                getResources().getConfiguration().locale.getLanguage()
        };

		// Positions follow the providers array in onCreateOptionsMenu: 0 google, 1 wikipedia, 2
		// wiktionary, 3 dict.cc. The spinner exists only after the menu is created, so this method
		// depends on onCreateOptionsMenu having run first.
		int pos = providerSpinner.getSelectedItemPosition();
		// Any position outside 0 to 3 falls through to default and keeps this google template.
		MessageFormat urlTemplate = new MessageFormat("http://www.google.com/search?q=define:{0}&hl={1}&num=1");
		switch(pos)
		{
			case 0:
				urlTemplate = new MessageFormat("http://www.google.com/search?q=define:{0}&hl={1}&num=1");
				break;
			case 1:
				urlTemplate = new MessageFormat("https://{1}.wikipedia.org/wiki/{0}");
				break;
			case 2:
				urlTemplate = new MessageFormat("http://{1}.wiktionary.org/wiki/{0}");
				break;
			case 3:
				// This template has no {1}, so the language argument is ignored.
				urlTemplate = new MessageFormat("http://www.dict.cc/?s={0}");
				break;
			default:
				break;
		}

		// Shown before loading starts and hidden again in SearchPageClient.onPageFinished.
		progressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(urlTemplate.format(args));
		webView.requestFocus();
	}

    private final Runnable delayedRunnable = new Runnable()
	{
		@Override
		public void run()
		{
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_search);

		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 0, so google is used when nothing has been saved yet.
		providerIndex = prefs.getInt("LastSearchProvider", 0);

		this.initialized = true;

		controlsView = findViewById(R.id.fullscreen_content_controls);
		contentView = findViewById(R.id.fullscreen_content);

		Toolbar searchToolbar = (Toolbar) this.findViewById(R.id.search_toolbar);
		this.setSupportActionBar(searchToolbar);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);

		initWebView();

		// Retrieve extras (if any)
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// The value stays in searchQuery until the first onPrepareOptionsMenu writes it into
			// the search field.
			searchQuery = bundle.get("WWWSEARCH").toString();
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.web_search_menu, menu);

		providerSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.provider_spinner));

		searchMenuItem = menu.findItem(R.id.action_web_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

		String[] providers = {"google", "wikipedia", "wiktionary", "dict.cc"};

		ArrayAdapter<String> providerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, providers);
		providerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		providerSpinner.setAdapter(providerAdapter);

		// Restores the provider chosen last time.
		providerSpinner.setSelection(this.providerIndex);

		providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Only records the choice. No new search runs until a query is submitted.
				WebSearchActivity.this.providerIndex = position;
				searchView.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		if(searchView != null)
		{
			searchView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Expanded from the start so the query field is visible at once.
			searchMenuItem.expandActionView();

			MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener()
			{
				@Override
				public boolean onMenuItemActionExpand(MenuItem item)
				{
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item)
				{
					// Collapsing the search field closes the whole activity.
					WebSearchActivity.this.finish();

					return true;
				}
			});

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextSubmit(String query)
				{
					searchQuery = query;
					// Loads the query with the currently selected provider.
					performSearch();
					return true;
				}

				@Override
				public boolean onQueryTextChange(String query)
				{
					return false;
				}
			});

			searchView.setOnCloseListener(new SearchView.OnCloseListener()
			{
				@Override
				public boolean onClose()
				{
					return false;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		android.content.SharedPreferences.Editor editor = prefs.edit();

		// apply() writes to disk asynchronously, so onPause does not block.
		editor.putInt("LastSearchProvider", providerIndex);
		editor.apply();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// These locals shadow the fields of the same name but refer to the same menu item.
		MenuItem searchMenuItem = menu.findItem(R.id.action_web_search);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		// This runs every time the menu is prepared, but only the first time after onCreate does it
		// set the field to searchQuery and load the page, so later ones keep the user's input.
		if (initialized)
		{
			initialized = false;
			searchView.setQuery(searchQuery, false);
			searchView.setIconified(false);
			performSearch();
		}

		return true;
	}

	private class SearchPageClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			// Loading every link in this WebView and returning true keeps navigation inside the
			// app.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}
}
