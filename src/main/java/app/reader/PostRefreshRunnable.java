package app.reader;

import android.os.Handler;

// EN: Internal task to run after views are refreshed.
// KO: 뷰 새로고침 완료 후 실행되는 내부 작업입니다.
class PostRefreshRunnable implements Runnable {
    final PageRefreshRunnable owner;

    PostRefreshRunnable(PageRefreshRunnable rr) {
        owner = rr;
    }

    @Override
    public void run() {
        // EN: Update the UI state after refresh.
        // KO: 새로고침 후 UI 상태를 업데이트합니다.
        owner.owner.updateCurl();
        owner.owner.mainWebView.lastDrawTime = System.currentTimeMillis();
        // Touch is re-enabled only after the curl and the draw time are updated.
        owner.owner.setTouchEnabled(true);

        // EN: Finish the flip when the last turn mode is 8.
        // KO: 마지막 넘김 모드가 8이면 넘김을 마무리합니다.
        if (owner.owner.pageTurnMode == 8) {
            owner.owner.endFlip();
            owner.owner.switchView();
        }

        if (owner.owner.animationType != PageAnimation.Curl) {
            owner.owner.nudgeScroll();
        }

        // EN: Notify the page-moved listener.
        // KO: 페이지 이동 리스너에 알립니다.
        if (owner.owner.pageMovedListener != null) {
            // Posted rather than called, so the chapter-loaded event runs after this task
            // completes.
            new Handler().post(new NotifyRunnable(this));
        }

        if (!owner.owner.autoPlaying && owner.owner.globalPagination && owner.owner.navigator != null) {
            owner.owner.startAutoPlay();
        }

        // refreshPending is cleared last, after every step above has run.
        owner.owner.refreshPending = false;
    }
}
