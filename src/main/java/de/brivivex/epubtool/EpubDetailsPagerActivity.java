/*
 * Shows a ViewPager of pages that BookPagerAdapter builds from the folder holding the file named
 * in the intent extra "EPUB_FILEPATH", and opens it at that file's page. onCreate reads the path,
 * titles the screen with the folder path with the configured root replaced by the folders title
 * string, and builds the adapter before it attaches it and picks the start page. A page listener
 * keeps the toolbar subtitle as "page/count" and refreshes the options menu whenever a new page is
 * selected.
 */
package de.brivivex.epubtool;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.brivivex.epubtool.ui.PageTransformer;

import java.io.File;

public class EpubDetailsPagerActivity extends AppCompatActivity
{
	BookPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_epub_details_pager);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		String epubFilepath = getIntent().getExtras().getString("EPUB_FILEPATH");

		assert toolbar != null;
		File file = new File(epubFilepath);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String rootPath = prefs.getString("epubDir", "/sdcard/");
		// String.replace swaps every occurrence of the root, and getParent has no trailing
		// separator. With root "/sdcard/", parent "/sdcard/Books" becomes the folders title
		// followed by "Books", while a file directly in "/sdcard" keeps the raw path.
		String title = file.getParent().replace(rootPath, getResources().getString(R.string.tollbar_title_folders));
		setTitle(title);

		ViewPager viewPager = (ViewPager) findViewById(R.id.vpPager);
		pagerAdapter = new BookPagerAdapter(getSupportFragmentManager(), file.getParent());
		viewPager.setPageTransformer(false, new PageTransformer(PageTransformer.TransitionType.SLIDE_OVER));

		// This is set before the start page is chosen, so it reads "1/count" until onPageScrolled
		// first runs.
		toolbar.setSubtitle(String.format("%d/%d", (1), pagerAdapter.getCount()));

		assert viewPager != null;
		viewPager.setAdapter(pagerAdapter);
		// indexOfPath maps the opened file back to its page, so the pager starts on that book
		// rather than on the first one.
		viewPager.setCurrentItem(pagerAdapter.indexOfPath(epubFilepath));
		viewPager.setPageMargin(0);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// This runs many times during a drag, and position is the page at the left edge.
				// At position 2 with 10 pages it shows "3/10".
				toolbar.setSubtitle(String.format("%d/%d", (position + 1), pagerAdapter.getCount()));
			}

			@Override
			public void onPageSelected(int position)
			{
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
