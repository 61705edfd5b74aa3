package app.reader;
// SHELL
class PreloadPreviousRunnable implements Runnable {
    PreloadPreviousRunnable(Object... a) {}
    public void run() {}
}
