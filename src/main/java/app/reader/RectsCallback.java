package app.reader;
import android.webkit.ValueCallback;
// SHELL
class RectsCallback implements ValueCallback<String> {
    RectsCallback(Object... a) {}
    public void onReceiveValue(String s) {}
}
