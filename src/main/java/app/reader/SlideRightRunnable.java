package app.reader;
// SHELL
class SlideRightRunnable implements Runnable {
    SlideRightRunnable(Object... a) {}
    public void run() {}
}
