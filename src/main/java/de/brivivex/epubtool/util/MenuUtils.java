/*
 * Tints a menu item's icon in place with a single colour.
 */
package de.brivivex.epubtool.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuUtils
{
	/**
	 * Tints the item's icon with the colour resource; an item without an icon is left alone.
	 */
	public static void tintIcon(Context context, MenuItem item, int colorRes)
	{
		Drawable icon = item.getIcon();
		if(icon != null)
		{
			// Drawables loaded from the same resource share their state, so mutate gives this icon
			// its own state before the filter, and other uses of the icon stay untinted.
			icon = icon.mutate();
			// SRC_IN keeps the icon's shape (its alpha) and paints every visible pixel in the
			// colour.
			icon.setColorFilter(context.getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
			item.setIcon(icon);
		}
	}
}
