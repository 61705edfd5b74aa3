package app.reader;
import android.webkit.ValueCallback;
// SHELL
class NodeInfoCallback implements ValueCallback<String> {
    NodeInfoCallback(Object... a) {}
    public void onReceiveValue(String s) {}
}
