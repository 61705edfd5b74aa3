/*
 * A TimerTask whose run is called on the Timer's own thread and only posts a Runnable to
 * owner.mainHandler, so that owner.requestCarets runs on the handler's thread.
 */
package app.reader;

import java.util.TimerTask;

// EN: Long-press timer: when the finger has stayed down, the word under it is selected.
class PageTimerTask extends TimerTask {
    final BookView owner;

    PageTimerTask(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // This runs on the Timer thread; the carets are asked for on the UI thread.
        owner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                owner.requestCarets();
            }
        });
    }
}
