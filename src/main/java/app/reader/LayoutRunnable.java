package app.reader;

// EN: Task that calls setWebViewPaused on the handler's thread.
// KO: 핸들러 스레드에서 setWebViewPaused를 호출하는 작업입니다.
class LayoutRunnable implements Runnable {
    final BookView owner;

    LayoutRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // Only delegates; the posting delay and thread are chosen by the caller.
        owner.setWebViewPaused();
    }
}
