package app.reader;
// SHELL
class DelayedStart implements Runnable {
    DelayedStart(Object... a) {}
    public void run() {}
}
