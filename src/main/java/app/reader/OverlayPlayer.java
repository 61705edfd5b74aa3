/*
 * Plays media overlay clips in order. It keeps the list of parallel items, a position in that
 * list, and an AudioPlayer whose callbacks drive it. The controller fills the list when it is
 * empty and is told when each item starts, when each item ends, and when playback ends. start asks
 * the controller for a page index and begins at the matching item. next and previous step through
 * the list, while onPositionChanged moves between items that share the current audio file. start,
 * playAt, next and previous play nothing until setListener sets a controller.
 */
package app.reader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

class OverlayPlayer implements AudioPlayerListener 
{
	AudioPlayer player;
	/**
	 * The last item that uses the current item's file; playItem sets it and isBeyondLast reads it.
	 */
	public ParallelPage playing;
	OverlayController controller;
	boolean isActive = false;
	int index;
	boolean paused = false;
	ParallelPage current;
	ArrayList items;
	Context context;
	boolean continuous = true;
	
	public OverlayPlayer(Context context) {
		this.context = context;
		player = new AudioPlayer(context );
		player.setListener(this);
		items = new ArrayList();
	}

	/**
	 * Walks page indices down from chapterIndex and returns the list position of the first item on
	 * that page, so the nearest earlier page wins. For items on pages 0, 0, 3 and 5, chapterIndex
	 * 4 gives 2. With no match it falls back to 0.
	 */
	private int findItemIndex(int chapterIndex) 
	{
		for (int i = chapterIndex; i >= 0; i--) 
		{
			for (int k = 0; k < items.size(); k++) 
			{
				ParallelPage item = (ParallelPage) items.get(k);
				if (item.pageIndex == i) 
				{
					return k;
				}
			}
		}
		return 0;
	}

	/**
	 * Searches from the end, so the last item whose path matches, ignoring case, is returned.
	 */
	public ParallelPage findItemByFile(String fileName) 
	{
		for (int i = items.size() - 1; i >= 0; i--) 
		{
			ParallelPage item = (ParallelPage) items.get(i);
			if (item.position.path.equalsIgnoreCase(fileName)) 
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Both bounds are exclusive, so a position equal to an item's msBegin or msEnd matches
	 * nothing.
	 */
	public ParallelPage findItemAt(String fileName, int msPosition) 
	{
		for (int i = 0; i < items.size(); i++) 
		{
			ParallelPage item = (ParallelPage) items.get(i);
			if (item.position.path.equals(fileName) && msPosition > item.position.msBegin
					&& item.position.msEnd > msPosition)
				return item;
		}
		return null;
	}

	public void start() 
	{
		if (hasController()) 
		{
			isActive = true;
			// The controller gets the items, once, before the start page index is asked for.
			if (items.size() == 0)
				controller.onItemsLoaded(items);
			int chapterIndex = controller.getPageIndexForMediaOverlay();
			index = findItemIndex(chapterIndex);
			playAt(index);
		}
	}

	public void playAt(int index) 
	{
		if( player != null )
			player.pause();
		
		if (hasController()) 
		{
			// The controller is asked to refill the list when it is empty or the index is past its
			// end; if the list is still too short, get throws IndexOutOfBoundsException.
			if( items.size() == 0 || index > items.size() - 1 )
			{
				controller.onItemsLoaded(items);
			}
			
			this.index = index;
			ParallelPage item = (ParallelPage) items.get(index);
			playItem(item);
		}
	}

	public void setListener(OverlayController controller) {
		this.controller = controller;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public void playItem(ParallelPage page) 
	{
		if (player == null)
			return;

		this.current = page;
		Uri uri = Uri.parse(page.position.path);
		playing = findItemByFile(page.position.path);
		
		try {			
			// A failure to start the audio is swallowed, and the controller is still told the item
			// started.
			player.play(uri, page.position.msBegin, page.position.msEnd);			
		} catch (Exception e) 
		{
		}
		controller.onItemStart(page);
	}

	public void setPaused(boolean paused) 
	{
		this.paused = paused;
		// Pausing also clears the player's running flag, and resuming sets it again.
		player.running = !paused;
	}

	public void next() 
	{
		if( player != null )
			player.pause();
		
		if (hasController()) 
		{
			controller.onItemEnd(current);
			// Past the last item, playback becomes inactive and the controller gets onPlaybackEnd
			// instead of another item.
			if (index < items.size() - 1) 
			{
				index += 1;
				playAt(index);
			} 
			else 
			{
				isActive = false;
				controller.onPlaybackEnd();
			}
		}
	}

	public boolean isBeyondLast(int msPosition) 
	{
		if ( items == null || items.size() == 0 )
			return true;

		boolean result = false;
		// True when the position is past the end of the last item in the playing file, or when
		// there are no items at all.
		if ( playing != null && playing.position.msEnd < msPosition )
			result = true;		// we overshot the last parallel
		return result;
	}
	
	public void previous() 
	{
		if( player != null )
			player.pause();
		
		// At the first item, previous only pauses the audio.
		if (hasController() && index != 0) 
		{
			controller.onItemEnd(current);
			index -= 1;
			playAt(index);
		}
	}

	@Override
	public void onPositionChanged(int msPosition) 
	{
		// Position updates are ignored while playback is inactive or while the player reports
		// itself busy.
		if (isPlaying() == false || isPlayerBusy() == true )
			return;
		
		 if( isBeyondLast(msPosition))
		 {
			Log.w("EPub", "exceedLastParallel detected" );
			current.logInfo();
			next();
			return;
		 }
		 
		// Only items in the current item's file are searched, and a result at the same position as
		// the current item changes nothing.
		ParallelPage newItem = findItemAt(current.position.path, msPosition);

		// We make sure to move on only
		// if we're in another parallel
		if (newItem == null || newItem.isSamePosition(current) )
			return;

		if (current != null)
			controller.onItemEnd(current);
		current = newItem;

		index = newItem.chapterIndex;
		if (newItem != null)
			controller.onItemStart(newItem);
	}

	@Override
	public void onEnded() 
	{
		if (hasController())
			next();
	}

	public boolean isPlaying()
	{
		return isActive;
	}

	public void stop() 
	{
		// The controller hears onItemEnd only when playback was active.
		if (isActive)
			controller.onItemEnd(current);
		isActive = false;
		player.stop();
	}

	/**
	 * Plays from the item of the current page (start), or from the first item.
	 */
	public void play() 
	{
		start();
	}

	/**
	 * Unlike start, this always asks the controller to reload the items and begins at the first
	 * one.
	 */
	public void playFromStart() 
	{
		if (hasController()) 
		{
			isActive = true;
			controller.onItemsLoaded(items);
			playAt(0);
		}
	}

	public void pause() 
	{
		setPaused(true);
		player.pause();
	}

	public void resume() 
	{
		setPaused(false);
		player.resume();
	}

	public boolean isPaused() 
	{
		return paused;
	}

	public void restart() 
	{
		stopAudio();
		clearItems();
	}
	public void stopAudio() 
	{
		// Sets the player's stop request before pausing; restart then clears the list, so the next
		// start reloads it.
		player.stopRequested = true;
		player.pause();
	}

	public void clearItems() 
	{
		isActive = false;
		items.clear();
	}

	public void destroy() 
	{
		player.release();
		clearItems();
	}

	public boolean isPlayerBusy() {
		return player.isBusy();
	}

	boolean hasController() {
		return controller != null;
	}
}
