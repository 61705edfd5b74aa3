package app.reader;
// SHELL
class BringRunnable implements Runnable {
    BringRunnable(Object... a) {}
    public void run() {}
}
