package app.reader;
import android.webkit.ValueCallback;
// SHELL
class FootnoteCallback implements ValueCallback<String> {
    FootnoteCallback(Object... a) {}
    public void onReceiveValue(String s) {}
}
