package app.reader;
import android.os.Handler;
// SHELL
class TouchHandler extends Handler {
    TouchHandler(Object... a) {}
}
