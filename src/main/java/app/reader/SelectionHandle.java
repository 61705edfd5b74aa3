package app.reader;
// SHELL
public class SelectionHandle {
    public SelectionHandle(Object... a) {}
}
