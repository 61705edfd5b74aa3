package app.reader;
// SHELL
public class PageCanvas {
    public PageCanvas(Object... a) {}
}
