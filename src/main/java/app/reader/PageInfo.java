package app.reader;
// SHELL
public class PageInfo {
    public PageInfo(Object... a) {}
}
