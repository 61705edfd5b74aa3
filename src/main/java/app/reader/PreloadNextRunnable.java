package app.reader;
// SHELL
class PreloadNextRunnable implements Runnable {
    PreloadNextRunnable(Object... a) {}
    public void run() {}
}
