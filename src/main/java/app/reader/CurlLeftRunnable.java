package app.reader;
// SHELL
class CurlLeftRunnable implements Runnable {
    CurlLeftRunnable(Object... a) {}
    public void run() {}
}
