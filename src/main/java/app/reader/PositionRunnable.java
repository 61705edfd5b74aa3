package app.reader;
// SHELL
class PositionRunnable implements Runnable {
    PositionRunnable(Object... a) {}
    public void run() {}
}
