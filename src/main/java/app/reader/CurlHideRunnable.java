package app.reader;
// SHELL
class CurlHideRunnable implements Runnable {
    CurlHideRunnable(Object... a) {}
    public void run() {}
}
