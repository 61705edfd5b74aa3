package app.reader;
// SHELL
class DictionaryRunnable implements Runnable {
    DictionaryRunnable(Object... a) {}
    public void run() {}
}
