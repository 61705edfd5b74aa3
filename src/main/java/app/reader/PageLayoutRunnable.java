package app.reader;
// SHELL
class PageLayoutRunnable implements Runnable {
    PageLayoutRunnable(Object... a) {}
    public void run() {}
}
