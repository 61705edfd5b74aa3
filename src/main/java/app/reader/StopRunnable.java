package app.reader;
// SHELL
class StopRunnable implements Runnable {
    StopRunnable(Object... a) {}
    public void run() {}
}
