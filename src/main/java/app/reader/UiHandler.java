package app.reader;
import android.os.Handler;
// SHELL
class UiHandler extends Handler {
    UiHandler(Object... a) {}
}
