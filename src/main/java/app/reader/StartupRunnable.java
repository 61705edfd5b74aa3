package app.reader;
// SHELL
class StartupRunnable implements Runnable {
    StartupRunnable(Object... a) {}
    public void run() {}
}
