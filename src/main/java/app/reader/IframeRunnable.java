package app.reader;
// SHELL
class IframeRunnable implements Runnable {
    IframeRunnable(Object... a) {}
    public void run() {}
}
