package app.reader;
import android.os.Handler;
// SHELL
class ScriptHandler extends Handler {
    ScriptHandler(Object... a) {}
}
