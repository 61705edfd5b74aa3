/*
 * Takes the result of the getRects script, parses it into a RegionList and appends those regions
 * to the list that SelectionQuery left in its rects field; parse failures are only printed.
 */
package app.reader;

import android.webkit.ValueCallback;

class SelectionRectsCallback implements ValueCallback {
	final SelectionQuery owner;
    private final RegionList rects;
    
    SelectionRectsCallback(SelectionQuery owner, RegionList rects)
    {
    	this.owner = owner;
        this.rects = rects;
    }
    public void handleRects(String text)
    {
        try{
            RegionList newRects = new RegionList(text, owner.reader, false);
            rects.addAll(newRects);
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override public void onReceiveValue(Object arg1)
    {
        handleRects((String)arg1);
    }
    
}
