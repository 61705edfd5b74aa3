/*
 * Makes a ListView take the full height of all its rows, so an enclosing ScrollView does the
 * scrolling; only the height measure is changed.
 */
package de.brivivex.epubtool.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside a ScrollView: it measures to the height of all its rows instead of one row,
 * and the ScrollView scrolls it.
 */
public class ListViewInScrollView extends ListView
{
	public ListViewInScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A measure spec keeps its mode in the top two bits, so the size must fit in the lower 30;
		// MAX_VALUE >> 2 is the largest such size, and AT_MOST lets the list grow up to it.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
