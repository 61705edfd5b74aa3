package de.brivivex.epubtool.ui;

import android.support.v4.app.Fragment;
import android.support.v4.b.s;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are fragments: the page at a position is the fragment getItem
 * returns, put into the pager in place of the page shown before.
 */
public abstract class FragmentPagerAdapterBase extends PagerAdapter
{
	private final s fragmentManager;

	public FragmentPagerAdapterBase(s fm)
	{
		this.fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public void instantiateItem(ViewGroup container, int position)
	{
		fragmentManager.a().b(container.getId(), getItem(position)).b();
	}
}
