package app.reader;
// SHELL
class ItemDelayRunnable implements Runnable {
    ItemDelayRunnable(Object... a) {}
    public void run() {}
}
