package app.reader;
// SHELL
class PlaybackEndRunnable implements Runnable {
    PlaybackEndRunnable(Object... a) {}
    public void run() {}
}
