/*
 * Takes the script result for one highlight's rectangles, turns it into a RegionList whose regions
 * point at that highlight, and appends it to owner.annotationList. One instance exists per
 * highlight, and all of them share owner's processedHighlightCount and totalHighlightCount.
 * Drawing happens when the processed count reaches the total.
 */
package app.reader;

import android.webkit.ValueCallback;

// EN: Callback that turns one highlight's getRects result into regions of the annotation list.
class RectsCallback implements ValueCallback<String> {
    final BookView owner;
    private final BookView reader;
    private final ContentPage highlight;

    RectsCallback(BookView bv, BookView view, ContentPage h) {
        owner = bv;
        reader = view;
        highlight = h;
    }

    /**
     * Like the synchronous path in loadHighlights: the regions are tagged with the highlight and
     * added; once every highlight has answered, the highlights are drawn. An empty result adds
     * nothing but still counts.
     */
    public void parseRects(String value) {
        try {
            String rects = owner.unescapeText(value);
            if (rects != null && !rects.isEmpty()) {
                RegionList regions = new RegionList(rects, reader, true);
                for (int k = 0; k < regions.size(); k++) {
                    regions.getRegion(k).segment = highlight;
                }
                owner.annotationList.addAll(regions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This line runs even when parsing threw or returned nothing, so a bad answer never stops
        // the drawing. For example, with 3 highlights the third callback draws, whatever it
        // received.
        owner.processedHighlightCount++;
        if (owner.processedHighlightCount >= owner.totalHighlightCount) {
            owner.drawHighlights();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        parseRects(s);
    }
}
