package app.reader;
// SHELL
class ResizeRunnable implements Runnable {
    ResizeRunnable(Object... a) {}
    public void run() {}
}
