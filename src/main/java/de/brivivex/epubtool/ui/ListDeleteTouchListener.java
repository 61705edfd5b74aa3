/*
 * Lets the user swipe a ListView row sideways to delete it. ACTION_DOWN picks the row under the
 * finger if the callback allows deleting it; ACTION_MOVE turns the gesture into a swipe once it is
 * clearly horizontal and then moves and fades the row; ACTION_UP either slides the row out and
 * reports its position or animates it back. The scroll listener sets paused while the list is
 * being dragged, which blocks new swipes and stops moves. The gesture state lives in the fields
 * between events and endGesture clears it.
 */
package de.brivivex.epubtool.ui;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe a row of a ListView sideways to delete it: the row follows the finger and fades, and when
 * it is dragged past half the list's width or flung sideways it slides out and the callback gets
 * its position. A shorter drag puts it back. Set it as the list's touch listener, and its scroll
 * listener on the list so a scroll in progress doesn't start a swipe.
 */
public class ListDeleteTouchListener implements View.OnTouchListener
{
	public interface DeleteCallback
	{
		/**
		 * The positions to remove, highest first.
		 */
		void onDelete(ListView listView, int[] reverseSortedPositions);

		boolean canDelete(int position);
	}

	private final ListView listView;
	private final DeleteCallback callback;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;
	private boolean paused;
	private VelocityTracker velocityTracker;
	private View row;
	private int rowPosition;
	private float downX;
	private float downY;
	private boolean swiping;

	public ListDeleteTouchListener(ListView listView, DeleteCallback callback)
	{
		this.listView = listView;
		this.callback = callback;
		ViewConfiguration config = ViewConfiguration.get(listView.getContext());
		touchSlop = config.getScaledTouchSlop();
		// A fling needs eight times the platform's minimum fling speed, so an ordinary quick drag
		// doesn't count as one.
		minFlingVelocity = config.getScaledMinimumFlingVelocity() * 8;
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public AbsListView.OnScrollListener getScrollListener()
	{
		return new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Only a finger-driven scroll pauses swiping; a fling or an idle list clears the
				// flag again.
				paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
				// The down event is only recorded, never consumed, so the list still sees it and
				// can scroll or click if no swipe follows.
				if(!paused && position != ListView.INVALID_POSITION && callback.canDelete(position))
				{
					row = listView.getChildAt(position - listView.getFirstVisiblePosition());
					rowPosition = position;
					downX = event.getX();
					downY = event.getY();
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// No tracker means the down landed on no deletable row, or the gesture already
				// ended.
				if(velocityTracker == null || paused)
				{
					return false;
				}
				velocityTracker.addMovement(event);
				float dx = event.getX() - downX;
				// A swipe starts when the horizontal move passes the touch slop and the vertical
				// move is less than half of it. Example: slop 16, dx 30, dy 10 starts one, since
				// 10 < 15; dy 20 does not.
				if(!swiping && Math.abs(dx) > touchSlop && Math.abs(event.getY() - downY) < Math.abs(dx) / 2)
				{
					swiping = true;
					// The list and a scrolling parent let go of the gesture: no scroll, press or
					// click of the row.
					listView.requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// A copy of the move event, turned into a cancel, clears the pressed state and
					// pending click the list started for this touch.
					listView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if(swiping)
				{
					row.setTranslationX(dx);
					// The row fades in step with the distance. Example: in a 1000 px list a 250 px
					// drag gives alpha 0.75, and at 1000 px or more it stays at 0.
					row.setAlpha(Math.max(0f, 1f - Math.abs(dx) / listView.getWidth()));
				}
				return swiping;
			case MotionEvent.ACTION_UP:
				if(velocityTracker == null)
				{
					return false;
				}
				boolean consumed = swiping;
				if(swiping)
				{
					velocityTracker.addMovement(event);
					// Velocity in pixels per second, capped at the platform maximum.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					float velocityX = velocityTracker.getXVelocity();
					float distance = event.getX() - downX;
					boolean fling = Math.abs(velocityX) >= minFlingVelocity
							&& Math.abs(velocityX) > Math.abs(velocityTracker.getYVelocity())
							&& (velocityX < 0) == (distance < 0);
					if(fling || Math.abs(distance) > listView.getWidth() / 2)
					{
						// The row leaves toward the side it was dragged to, by a full list width.
						slideOut(row, rowPosition, distance < 0 ? -listView.getWidth() : listView.getWidth());
					}
					else
					{
						row.animate().translationX(0).alpha(1).setDuration(animationTime);
					}
				}
				endGesture();
				// Consumed only if a swipe happened, so an ordinary tap still reaches the list.
				return consumed;
			case MotionEvent.ACTION_CANCEL:
				if(swiping)
				{
					row.animate().translationX(0).alpha(1).setDuration(animationTime);
				}
				endGesture();
				return false;
		}
		return false;
	}

	private void slideOut(final View view, final int position, int toX)
	{
		// The callback runs only when the slide animation has finished.
		view.animate().translationX(toX).alpha(0).setDuration(animationTime).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				// A one-element array, as the callback takes positions highest first.
				callback.onDelete(listView, new int[]{position});
				// The row view is reused for another item.
				view.setTranslationX(0);
				view.setAlpha(1);
			}
		});
	}

	private void endGesture()
	{
		if(velocityTracker != null)
		{
			// The tracker is recycled back to the platform's pool and dropped, so the next
			// ACTION_DOWN must obtain a new one.
			velocityTracker.recycle();
			velocityTracker = null;
		}
		row = null;
		swiping = false;
	}
}
