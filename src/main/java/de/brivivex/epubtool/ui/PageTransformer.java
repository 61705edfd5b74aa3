/*
 * Applies the chosen transition to each page as the ViewPager scrolls; only the page leaving to
 * the left is moved and faded, and every other page is reset.
 */
package de.brivivex.epubtool.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transitions of a ViewPager. SLIDE_OVER: the next page slides in over the current one,
 * which stays in place and fades out beneath it.
 */
public class PageTransformer implements ViewPager.PageTransformer
{
	public enum TransitionType
	{
		SLIDE_OVER
	}

	private final TransitionType type;

	public PageTransformer(TransitionType type)
	{
		this.type = type;
	}

	/**
	 * position is the page's offset from the page in view: 0 in view, -1 one page to the left,
	 * 1 one page to the right.
	 */
	@Override
	public void transformPage(View page, float position)
	{
		switch(type)
		{
			case SLIDE_OVER:
				// Only a page partly scrolled off to the left, strictly between -1 and 0, is
				// changed: at -0.25 it is shifted back by 0.25 widths and drawn at alpha 0.75.
				if(position < 0 && position > -1)
				{
					// Cancels the pager's own shift to the left, so the page stays under the next.
					page.setTranslationX(-position * page.getWidth());
					page.setAlpha(1 + position);
				}
				else
				{
					page.setTranslationX(0);
					page.setAlpha(1);
				}
				break;
		}
	}
}
