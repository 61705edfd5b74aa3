package app.reader;
// SHELL
class ShowChapterRunnable implements Runnable {
    ShowChapterRunnable(Object... a) {}
    public void run() {}
}
