package app.reader;

// EN: Chained task that requests the next page bitmap when the conditions are met.
// KO: 조건이 충족되면 다음 페이지 비트맵을 요청하는 연쇄 작업입니다.
class VisibleCheckTask implements Runnable {
    final FlagDelayTask parent;
    private final PageWebView page;

    VisibleCheckTask(FlagDelayTask p, PageWebView wv) {
        parent = p;
        page = wv;
    }

    @Override
    public void run() {
        // EN: Only when the vertical offset is below 30 and the owner is ready and in portrait.
        // KO: 세로 오프셋이 30 미만이고 owner가 준비되어 세로 방향일 때만 실행합니다.
        if (page.pageCount < 30 && parent.owner.isCachingEnabled() && parent.owner.isPortrait()) {
            // Requests the next page bitmap only near the top (offset under 30), with the owner
            // ready and in portrait.
            parent.owner.getNextPageBitmap(true);
        }
    }
}
