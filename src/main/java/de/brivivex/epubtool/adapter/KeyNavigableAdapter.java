/*
 * Base RecyclerView adapter that adds keyboard and D-pad navigation. It keeps a selected position,
 * moves it with the arrow keys, and clicks or long-clicks the selected row's view with a confirm
 * key. The key listener is installed on the RecyclerView when the adapter is attached. Up and down
 * move by step, which starts at 0 until setStep is called, and left and right move by one. Each
 * move calls notifyItemChanged for the old and the new row so both are rebound.
 */
package de.brivivex.epubtool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

public abstract class KeyNavigableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
	private RecyclerView recyclerView;
	private Context context;
	private int step;
	/**
	 * -1 means nothing is selected. From there, right selects 0, and down with a step of 4 selects
	 * 3.
	 */
	private int selectedPosition = -1;
	/**
	 * Set when a held confirm key long-clicked, so its release does not click as well.
	 */
	private boolean longClicked;

	KeyNavigableAdapter(Context context)
	{
		this.context = context;
	}

	private static boolean isConfirmKey(KeyEvent keyEvent)
	{
		switch(keyEvent.getKeyCode())
		{
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_ENTER:
				return true;
		}
		return false;
	}

	private boolean moveSelection(int offset)
	{
		boolean consumed = false;
		final int newPosition = selectedPosition + offset;
		// A target outside 0 to count-1 is not consumed, so the key falls through to default
		// handling. For example, with 10 items and step 4, down from 7 gives 11 and is refused.
		if(newPosition >= 0 && newPosition < getItemCount())
		{
			notifyItemChanged(selectedPosition);
			this.selectedPosition = newPosition;
			notifyItemChanged(selectedPosition);
			recyclerView.scrollToPosition(selectedPosition);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		recyclerView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
				boolean eventConsumed = false;

				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if(isConfirmKey(event))
					{
						// Without a selected row that is laid out there is nothing to click.
						if((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS && KeyNavigableAdapter.this.recyclerView.findViewHolderForAdapterPosition(selectedPosition) != null)
						{
							View selectedView = KeyNavigableAdapter.this.recyclerView.findViewHolderForAdapterPosition(selectedPosition).itemView;
							selectedView.performLongClick();
							longClicked = true;
							eventConsumed = true;
						}
						else
						{
							event.startTracking();
							eventConsumed = true;
						}
					}
					else if(KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
					{
						eventConsumed = moveSelection(step);
					}
					else if(KeyEvent.KEYCODE_DPAD_UP == keyCode)
					{
						eventConsumed = moveSelection(step * -1);
					}
					else if(KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
					{
						eventConsumed = moveSelection(-1);
					}
					else if(KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
					{
						eventConsumed = moveSelection(1);
					}
				}
				else if(event.getAction() == KeyEvent.ACTION_UP)
				{
					// The release that ends a long press is swallowed and resets the flag, so no
					// extra click follows.
					if(isConfirmKey(event) && longClicked)
					{
						longClicked = false;
						eventConsumed = true;
					}
					else if(isConfirmKey(event) && KeyNavigableAdapter.this.recyclerView.findViewHolderForAdapterPosition(selectedPosition) != null)
					{
						KeyNavigableAdapter.this.recyclerView.findViewHolderForAdapterPosition(selectedPosition).itemView.performClick();
						eventConsumed = true;
					}
				}
				return eventConsumed;
			}
		});
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public void setStep(int step)
	{
		this.step = step;
	}

	public void setSelectedPosition(int selectedPosition)
	{
		// Only stores the position. selectPosition also passes the old and new positions to notifyItemChanged.
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Rebinds the previously selected row and the new one, so both can redraw their state.
	 */
	public void selectPosition(int pos)
	{
		notifyItemChanged(getSelectedPosition());
		setSelectedPosition(pos);
		notifyItemChanged(this.getSelectedPosition());
	}
}
