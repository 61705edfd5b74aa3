/*
 * Serves as the ValueCallback of evaluateJavascript, which WebView calls on the main thread, so
 * mainWebView can be invalidated here directly.
 */
package app.reader;

import android.webkit.ValueCallback;

// EN: Callback after the page showed a footnote: the page is redrawn, the result is not used.
class FootnoteCallback implements ValueCallback<String> {
    final BookView owner;

    FootnoteCallback(BookView bv) {
        owner = bv;
    }

    @Override
    public void onReceiveValue(String s) {
        // The synchronous path ignores the script's value too.
        owner.mainWebView.invalidate();
    }
}
