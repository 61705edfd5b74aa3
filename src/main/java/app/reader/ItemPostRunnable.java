package app.reader;
// SHELL
class ItemPostRunnable implements Runnable {
    ItemPostRunnable(Object... a) {}
    public void run() {}
}
