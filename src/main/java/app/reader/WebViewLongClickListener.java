/*
 * Long-click listener that asks the BookView for carets only while longClickEnabled is set. It
 * consumes every long click either way, so the view's default long-click handling never runs.
 */
package app.reader;

import android.view.View;

// EN: Long clicks on a page web view: the engine selects the word under the finger itself, so the
// EN: web view's own selection never starts.
class WebViewLongClickListener implements View.OnLongClickListener {
    final BookView owner;

    WebViewLongClickListener(BookView bv) {
        owner = bv;
    }

    @Override
    public boolean onLongClick(View view) {
        if (owner.longClickEnabled) {
            owner.requestCarets();
        }
        return true;
    }
}
