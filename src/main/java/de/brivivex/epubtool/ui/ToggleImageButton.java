/*
 * Adds a checked flag to an ImageButton: setChecked stores it and asks for a new drawable state,
 * and onCreateDrawableState then adds state_checked so a selector drawable can switch images.
 */
package de.brivivex.epubtool.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton with a checked state, shown through the drawables' state_checked.
 */
public class ToggleImageButton extends ImageButton
{
	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
	private boolean checked;

	public ToggleImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setChecked(boolean checked)
	{
		if(this.checked != checked)
		{
			this.checked = checked;
			// Makes the view rebuild its state through onCreateDrawableState and redraw; this is
			// skipped when the flag is unchanged.
			refreshDrawableState();
		}
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace)
	{
		// One extra slot is reserved so that mergeDrawableStates has room for state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if(checked)
		{
			mergeDrawableStates(state, CHECKED_STATE);
		}
		return state;
	}
}
