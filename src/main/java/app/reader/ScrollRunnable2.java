package app.reader;
// SHELL
public class ScrollRunnable2 {
    public ScrollRunnable2(Object... a) {}
}
