package app.reader;
// SHELL
class WebViewRunnable implements Runnable {
    WebViewRunnable(Object... a) {}
    public void run() {}
}
