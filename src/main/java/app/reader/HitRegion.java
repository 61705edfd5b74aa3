/*
 * Stores an integer rectangle with an index and an owning page, and tests points and rectangles
 * against it.
 */
package app.reader;

import android.graphics.Rect;

class HitRegion
{
	int left;
	int top;
	int right;
	int bottom;
	int index;
	ContentPage owner;
	
	public boolean contains( int x, int y ) {
		Rect tmp = new Rect( this.left, this.top, this.right, this.bottom );
	    return tmp.contains( x, y );
	 }	
	public boolean intersects( Rect hitRect ) 
	{
		// Only the temporary Rect is changed by intersect, so the caller's hitRect stays as it
		// was.
		Rect tmp = new Rect( this.left, this.top, this.right, this.bottom );
		return tmp.intersect( hitRect );
	}	
}
