/*
 * Receives the result of a web view evaluation and forwards it to the owner on the callback's
 * thread. Any exception from unescaping or handling is printed and dropped, so a bad value never
 * escapes onReceiveValue.
 */
package app.reader;

import android.webkit.ValueCallback;

// EN: Callback that hands the getNodeInformation result of a tap to the owner's tap handling.
class NodeInfoCallback implements ValueCallback<String> {
    final BookView owner;

    NodeInfoCallback(BookView bv) {
        owner = bv;
    }

    @Override
    public void onReceiveValue(String s) {
        try {
            // The same handling as the synchronous path, after the JSON quoting is removed.
            owner.handleSourceMessage(owner.unescapeText(s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
