package app.reader;
// SHELL
class AutoPlayRunnable implements Runnable {
    AutoPlayRunnable(Object... a) {}
    public void run() {}
}
