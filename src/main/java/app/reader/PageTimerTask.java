package app.reader;
// SHELL
public class PageTimerTask {
    public PageTimerTask(Object... a) {}
}
