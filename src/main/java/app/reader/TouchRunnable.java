package app.reader;
// SHELL
class TouchRunnable implements Runnable {
    TouchRunnable(Object... a) {}
    public void run() {}
}
