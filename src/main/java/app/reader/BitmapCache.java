/*
 * Keeps rendered page bitmaps keyed by page index and frees them explicitly. Lookups skip recycled
 * bitmaps, and eviction recycles each bitmap outside a window around a page before removing its
 * entry.
 */
package app.reader;

import java.util.Iterator;
import java.util.Vector;

class BitmapCache
{
	Vector entries = new Vector();
	
	public BitmapEntry getEntry( int pageIndex )
	{
		Iterator i = entries.iterator();
		while(i.hasNext())
		{
			BitmapEntry entry = (BitmapEntry)i.next();
			// Returns the first live entry for the page, so a recycled bitmap counts as absent.
			if( entry.pageIndex == pageIndex && entry.bitmap.isRecycled() == false )
			{
				return entry;
			}
		}
		return null;
	}
	
	public void clearAll()
	{
		Iterator i = entries.iterator();
		while(i.hasNext())
		{
			BitmapEntry entry = (BitmapEntry)i.next();			
			entry.bitmap.recycle();
			entry.bitmap = null; 
			i.remove();
		}		
		entries.clear();
	}
	
	public void evictOutsideRange(int pageIndex, int range)
	{
		// The window is inclusive: page 5 with range 2 keeps pages 3 to 7.
		int minIndex = pageIndex - range;
		int maxIndex = pageIndex + range;
		
		Iterator i = entries.iterator();
		while(i.hasNext())
		{
			BitmapEntry entry = (BitmapEntry)i.next();
			if( entry.pageIndex != -1000 && !entry.bitmap.isRecycled() )
			{
				if( entry.pageIndex < minIndex || entry.pageIndex > maxIndex )
				{
					// Sets the entry to the same marker value that the check above skips, before
					// its bitmap is recycled.
					entry.pageIndex = -1000;
					entry.bitmap.recycle();
					entry.bitmap = null;
					i.remove();				
				}
			}
		}
	}

	public void addEntry(BitmapEntry entry) {
		entries.add(entry);
	}
	
	
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		clearAll();
	}
}
