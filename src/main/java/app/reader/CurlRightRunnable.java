package app.reader;
// SHELL
class CurlRightRunnable implements Runnable {
    CurlRightRunnable(Object... a) {}
    public void run() {}
}
