package app.reader;

import android.graphics.Bitmap;

class BitmapEntry
{
	/**
	 * pageIndex records which page the bitmap was rendered for.
	 */
	BitmapEntry( int pageindex, Bitmap bitmap ){
		this.pageIndex = pageindex;
		this.bitmap = bitmap;
	}
	int pageIndex;
	Bitmap bitmap;
	
	/* recycle the bitmap explicitly when the entry is collected */
 
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		// Errors from recycling are ignored so finalization continues quietly.
		try {
		if( bitmap != null )
		{
			bitmap.recycle();
			bitmap = null;
		}
		}
		catch (Exception e)
		{			
		}
	}
}
