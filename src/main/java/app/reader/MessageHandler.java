/*
 * Handler bound to a BookView; its message handling reads the message data and takes no further
 * action.
 */
package app.reader;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler
{
	
	final BookView activity;
	
	MessageHandler( BookView ba )
	{
		this.activity = ba;		
	}
	@Override
	public void handleMessage(Message msg) 
	{
		msg.getData();
	}
}
