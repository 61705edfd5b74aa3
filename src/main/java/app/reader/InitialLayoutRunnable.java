package app.reader;
// SHELL
class InitialLayoutRunnable implements Runnable {
    InitialLayoutRunnable(Object... a) {}
    public void run() {}
}
