/*
 * An abstract PagerAdapter whose page for a position is the fragment getItem returns.
 * instantiateItem replaces whatever fragment sits in the container with it, so only one page
 * fragment is held in the container at a time.
 */
package de.brivivex.epubtool.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are fragments: the page at a position is the fragment getItem
 * returns, put into the pager in place of the page shown before.
 */
public abstract class FragmentPagerAdapterBase extends PagerAdapter
{
	private final FragmentManager fragmentManager;

	public FragmentPagerAdapterBase(FragmentManager fm)
	{
		this.fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public void instantiateItem(ViewGroup container, int position)
	{
		// The transaction is committed, not run at once, so the fragment appears after the pending
		// transactions run.
		fragmentManager.beginTransaction().replace(container.getId(), getItem(position)).commit();
	}
}
