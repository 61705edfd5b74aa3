/*
 * Receives the result of an evaluateJavascript call, which WebView returns as a JSON-encoded
 * string, and passes it on.
 */
package app.reader;

import android.webkit.ValueCallback;

// EN: Callback that hands the getCarets result ("#####first&#####second&#####FIN") to the owner.
class CaretsCallback implements ValueCallback<String> {
    final BookView owner;

    CaretsCallback(BookView bv) {
        owner = bv;
    }

    @Override
    public void onReceiveValue(String s) {
        try {
            // The same handling as the synchronous path, after the JSON quoting is removed.
            owner.handleCarets(owner.unescapeText(s));
        } catch (Exception e) {
            // The exception is printed and not rethrown, so a malformed result never throws back
            // into the WebView callback.
            e.printStackTrace();
        }
    }
}
