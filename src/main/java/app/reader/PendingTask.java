package app.reader;
// SHELL
class PendingTask implements Runnable {
    PendingTask(Object... a) {}
    public void run() {}
}
