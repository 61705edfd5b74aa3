package app.reader;

// EN: Task to notify the page listener on the main thread.
// KO: 메인 스레드에서 페이지 리스너에 알리는 작업입니다.
class ShowRunnable implements Runnable {
    final BookView owner;

    ShowRunnable(BookView bv) {
        owner = bv;
    }

    /**
     * Reads pendingHref and the caret at run time; pageListener must be set before posting.
     */
    @Override
    public void run() {
        // EN: Report the caret position and the pending link.
        // KO: 캐럿 위치와 대기 중인 링크를 알립니다.
        owner.pageListener.onHighlight(owner.toAbsolute(owner.caretX), owner.toAbsolute(owner.caretY), owner.rawFragment);
    }
}
