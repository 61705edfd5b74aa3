package app.reader;
// SHELL
class ChapterReadyRunnable implements Runnable {
    ChapterReadyRunnable(Object... a) {}
    public void run() {}
}
