/*
 * An Android Handler subclass that holds a BookView and defers handleMessage wholly to Handler's
 * own handling. Posted Runnables still run, because they are dispatched apart from handleMessage.
 */
package app.reader;

import android.os.Handler;
import android.os.Message;

// EN: Handler that leaves messages to the default handling.
// KO: 메시지를 기본 처리에 맡기는 핸들러입니다.
class PlainHandler extends Handler {
    final BookView owner;

    PlainHandler(BookView bv) {
        owner = bv;
    }

    /**
     * Adds no handling, so messages like RepaintTimerTask's what=1 do nothing extra here.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
