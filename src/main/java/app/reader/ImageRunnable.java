package app.reader;
// SHELL
class ImageRunnable implements Runnable {
    ImageRunnable(Object... a) {}
    public void run() {}
}
