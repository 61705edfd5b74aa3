package app.reader;
// SHELL
class LayerResetRunnable implements Runnable {
    LayerResetRunnable(Object... a) {}
    public void run() {}
}
