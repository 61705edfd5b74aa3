package app.reader;

// EN: Task to finalize the relayout process on the UI thread.
// KO: UI 스레드에서 리레이아웃 프로세스를 마무리하는 작업입니다.
class RelayoutRunnable implements Runnable {
    final BookView owner;

    RelayoutRunnable(BookView bv) {
        owner = bv;
    }

    /**
     * bitmapCache is not null-checked here, unlike in PageRefreshRunnable; it must exist before
     * this runs.
     */
    @Override
    public void run() {
        // EN: Clear the bitmap cache, refresh the view and update the curl view.
        // KO: 비트맵 캐시를 비우고 뷰를 새로고침한 뒤 컬 뷰를 업데이트합니다.
        owner.bitmapCache.clearAll();
        owner.refreshView(owner.mainWebView);
        owner.updateCurl();
    }
}
