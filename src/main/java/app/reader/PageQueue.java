/*
 * Appends NavPoint entries in order and reads them back by position.
 */
package app.reader;

import java.util.ArrayList;

public class PageQueue {
    ArrayList entries = new ArrayList();

    public PageQueue() {
    }

    public int getCount() {
        return entries.size();
    }

    public NavPoint getQueuedPage(int index) {
        // An index that is negative or past the end returns null instead of throwing; with no
        // entries every index gives null.
        return (index <= entries.size() - 1 && index >= 0) ? (NavPoint) entries.get(index) : null;
    }

    public void enqueue(NavPoint pt) {
        entries.add(pt);
    }
}
