package app.reader;
// SHELL
class PlaybackStartRunnable implements Runnable {
    PlaybackStartRunnable(Object... a) {}
    public void run() {}
}
