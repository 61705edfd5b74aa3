package app.reader;
// SHELL
class ViewStateRunnable implements Runnable {
    ViewStateRunnable(Object... a) {}
    public void run() {}
}
