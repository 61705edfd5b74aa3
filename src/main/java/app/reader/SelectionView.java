package app.reader;
// SHELL
public class SelectionView {
    public SelectionView(Object... a) {}
}
