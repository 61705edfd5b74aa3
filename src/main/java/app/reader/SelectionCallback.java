package app.reader;
import android.webkit.ValueCallback;
// SHELL
class SelectionCallback implements ValueCallback<String> {
    SelectionCallback(Object... a) {}
    public void onReceiveValue(String s) {}
}
