package app.reader;

// EN: Task to reset the loading mode to NORMAL on the UI thread.
// KO: UI 스레드에서 로딩 모드를 NORMAL로 초기화하는 작업입니다.
class ModeRunnable implements Runnable {
    final BookView owner;

    ModeRunnable(BookView bv) {
        owner = bv;
    }

    /**
     * setPageListener is called with a ViewState, NORMAL, not with a listener.
     */
    @Override
    public void run() {
        // EN: Reset the internal state to normal.
        // KO: 내부 상태를 정상으로 리셋합니다.
        owner.setPageListener(ViewState.NORMAL);
    }
}
