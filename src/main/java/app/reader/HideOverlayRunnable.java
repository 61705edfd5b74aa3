package app.reader;
// SHELL
class HideOverlayRunnable implements Runnable {
    HideOverlayRunnable(Object... a) {}
    public void run() {}
}
