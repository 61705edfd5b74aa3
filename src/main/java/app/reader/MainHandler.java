package app.reader;
import android.os.Handler;
// SHELL
class MainHandler extends Handler {
    MainHandler(Object... a) {}
}
