package app.reader;
// SHELL
class TextPostRunnable implements Runnable {
    TextPostRunnable(Object... a) {}
    public void run() {}
}
