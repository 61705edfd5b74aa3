package app.reader;
// SHELL
class SlideLeftRunnable implements Runnable {
    SlideLeftRunnable(Object... a) {}
    public void run() {}
}
