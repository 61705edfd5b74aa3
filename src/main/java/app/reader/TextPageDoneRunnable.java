package app.reader;

// EN: Internal task to notify listener that text page is done.
// KO: 텍스트 페이지 처리가 완료되었음을 리스너에 알리기 위한 내부 작업입니다.
class TextPageDoneRunnable implements Runnable {
    final TextPageRunnable owner;

    TextPageDoneRunnable(TextPageRunnable tr) {
        owner = tr;
    }

    /**
     * Runs after the bookState text fields are set; pageMovedListener must be non-null when this
     * is posted.
     */
    @Override
    public void run() {
        // EN: Relay the state notification to the UI layer.
        // KO: 상태 알림을 UI 계층으로 전달합니다.
        owner.owner.pageMovedListener.onPageLoaded(owner.owner.bookState);
    }
}
