package app.reader;
// SHELL
class TextDelayRunnable implements Runnable {
    TextDelayRunnable(Object... a) {}
    public void run() {}
}
