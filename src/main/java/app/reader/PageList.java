/*
 * Keeps ContentPage objects in insertion order in an untyped list; getPage casts the entry, and an
 * out-of-range index makes ArrayList.get throw.
 */
package app.reader;

import java.util.ArrayList;

public class PageList {
    ArrayList pages = new ArrayList();

    public PageList() {
    }

    public int getPageCount() {
        return pages.size();
    }

    public ContentPage getPage(int index) {
        return (ContentPage) pages.get(index);
    }

    public void addPage(ContentPage contentPage) {
        pages.add(contentPage);
    }
}
