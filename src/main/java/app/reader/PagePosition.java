package app.reader;
// SHELL
public class PagePosition {
    public PagePosition(Object... a) {}
}
