/*
 * Passes every cursor and selection change of the EditText to a single listener, without the
 * positions, so the listener reads the selection itself; setting a listener replaces the old one,
 * and null stops the reports.
 */
package de.brivivex.epubtool.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that reports every cursor or selection move, so the style toolbar can show the
 * styles at the cursor.
 */
public class WPEditText extends EditText
{
	public interface OnSelectionChangedListener
	{
		void onSelectionChanged();
	}

	/**
	 * Null until one is set; only one listener is held at a time.
	 */
	private OnSelectionChangedListener selectionListener;

	public WPEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener)
	{
		this.selectionListener = listener;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd)
	{
		super.onSelectionChanged(selStart, selEnd);
		// Also called from the constructor, before any listener is set.
		if(selectionListener != null)
		{
			selectionListener.onSelectionChanged();
		}
	}
}
