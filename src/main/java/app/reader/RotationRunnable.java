package app.reader;
// SHELL
class RotationRunnable implements Runnable {
    RotationRunnable(Object... a) {}
    public void run() {}
}
