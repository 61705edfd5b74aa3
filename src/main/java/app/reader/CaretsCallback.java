package app.reader;
import android.webkit.ValueCallback;
// SHELL
class CaretsCallback implements ValueCallback<String> {
    CaretsCallback(Object... a) {}
    public void onReceiveValue(String s) {}
}
