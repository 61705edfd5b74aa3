/*
 * Describes one parallel page by path, chapter and page indexes and element id, plus an AudioClip
 * position used for matching and a layout used in logging.
 */
package app.reader;

import android.util.Log;

public class ParallelPage extends ReadyCheck {
    String id = new String();
    String type = new String();
    public String path;
    public int pageIndex;
    public int chapterIndex;
    public String elementId;
    AudioClip position = new AudioClip();
    ParallelLayout layout = new ParallelLayout();

    /**
     * Overrides ReadyCheck to report not ready in every case.
     */
    @Override
    boolean isReady() {
        return false;
    }

    /**
     * Two pages match when the clip's begin time, end time and name are equal; all other fields
     * are ignored, and this clip's name must be non-null.
     */
    public boolean isSamePosition(ParallelPage cPage) {
        return position.msBegin == cPage.position.msBegin && position.msEnd == cPage.position.msEnd && position.name.equals(cPage.position.name);
    }

    public void logInfo() {
        Log.w("EPub", "Parallel id:" + id + "    type:" + type + position.describe() + "   " + layout.describe() + "    pageIndex:" + pageIndex);
    }
}
