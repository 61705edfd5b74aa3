/*
 * The first step of a two-step script exchange. onReceiveValue gets the selected text, stores it
 * unescaped on range.text, then evaluates getRects in mainWebView with the four stored handle
 * positions. The inner callback appends any rectangles returned to the shared regions list. It
 * then calls owner.applySelection with actionType, range and regions. The selection reaches
 * applySelection only after both answers arrive.
 */
package app.reader;

import android.webkit.ValueCallback;

import java.util.Locale;

// EN: Callback that stores the selected text on the range, then fetches the range's rectangles and
// EN: passes both on as the selection event of the given type.
class SelectionCallback implements ValueCallback<String> {
    final BookView owner;
    private final ContentPage range;
    private final int startIndex;
    private final int startOffset;
    private final int endIndex;
    private final int endOffset;
    private final RegionList regions;
    private final BookView reader;
    private final int actionType;

    SelectionCallback(BookView bv, ContentPage r, int si, int so, int ei, int eo, RegionList list, BookView view, int type) {
        owner = bv;
        range = r;
        startIndex = si;
        startOffset = so;
        endIndex = ei;
        endOffset = eo;
        regions = list;
        reader = view;
        actionType = type;
    }

    public void parseSelection(String text) {
        try {
            range.text = owner.unescapeText(text);
            // As in the synchronous path the rects are those of the handles' own indexes; they
            // arrive in a second script call, so the UI thread is never blocked.
            String script = String.format(Locale.US, "getRects(%d,%d,%d,%d)", startIndex, startOffset, endIndex, endOffset);
            owner.mainWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String rects) {
                    String value = owner.unescapeText(rects);
                    // A null or empty answer adds no regions, but applySelection still runs with
                    // whatever the list already held.
                    if (value != null && !value.isEmpty()) {
                        regions.addAll(new RegionList(value, reader, false));
                    }
                    owner.applySelection(actionType, range, regions);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        parseSelection(s);
    }
}
