package app.reader;
// SHELL
class SearchFinishedRunnable implements Runnable {
    SearchFinishedRunnable(Object... a) {}
    public void run() {}
}
