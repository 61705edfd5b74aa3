/*
 * startTime is set when the object is built and again by restart. uptimeMillis does not advance
 * during deep sleep.
 */
package app.reader;

import android.os.SystemClock;

// EN: Keeps when reading of the current chapter started; restart is called on each chapter load.
class ChapterTracker {
    long startTime = SystemClock.uptimeMillis();

    void restart() {
        startTime = SystemClock.uptimeMillis();
    }
}
