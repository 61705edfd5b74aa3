package app.reader;
// SHELL
public class PageFrame {
    public PageFrame(Object... a) {}
}
