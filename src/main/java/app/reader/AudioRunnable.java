package app.reader;
// SHELL
class AudioRunnable implements Runnable {
    AudioRunnable(Object... a) {}
    public void run() {}
}
