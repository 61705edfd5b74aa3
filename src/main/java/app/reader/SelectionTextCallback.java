/*
 * Takes the result of the getTextByUniqueIndexes script, unescapes it through the owning query's
 * view and stores it as the ContentPage text; an exception is printed and leaves info.text as it
 * was.
 */
package app.reader;

import android.webkit.ValueCallback;

class SelectionTextCallback implements ValueCallback {
    private final ContentPage info;
	final SelectionQuery owner;
    
    SelectionTextCallback(SelectionQuery owner, ContentPage info)
    {
    	this.owner = owner;
        this.info = info;
    }
    public void handleText(String text)
    {
        try {
            text = owner.view.unescapeText(text);
            info.text = text;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override public void onReceiveValue(Object arg1)
    {
        handleText((String)arg1);
    }
    
}
