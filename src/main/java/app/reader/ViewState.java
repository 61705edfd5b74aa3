/*
 * Four states a view can be in: normal, loading, rotating or busy.
 */
package app.reader;

public enum ViewState 
{
	NORMAL, LOADING, ROTATING, BUSY, 	
}
