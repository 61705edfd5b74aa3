/*
 * Drops every cached page bitmap of a BookView, then redraws its current page and updates its
 * curl.
 */
package app.reader;

class ReaderRunnable implements Runnable
{
	final BookView activity;
	ReaderRunnable( BookView act )
	{
		this.activity = act;
	}
	@Override
	public void run()
	{
		activity.bitmapCache.clearAll();
		activity.refreshPage( activity.pageIndex );
		activity.updateCurl();
	}
}
