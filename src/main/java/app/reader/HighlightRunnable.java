package app.reader;
// SHELL
class HighlightRunnable implements Runnable {
    HighlightRunnable(Object... a) {}
    public void run() {}
}
