package app.reader;
// SHELL
class VideoRunnable implements Runnable {
    VideoRunnable(Object... a) {}
    public void run() {}
}
