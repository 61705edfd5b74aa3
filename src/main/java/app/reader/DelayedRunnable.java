package app.reader;
// SHELL
class DelayedRunnable implements Runnable {
    DelayedRunnable(Object... a) {}
    public void run() {}
}
