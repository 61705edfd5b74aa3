package app.reader;

import android.os.Handler;

// EN: Internal task to perform post-load refresh on the main thread.
// KO: 메인 스레드에서 로딩 후 새로고침을 수행하는 내부 작업입니다.
class PageRefreshRunnable implements Runnable {
    final BookView owner;

    PageRefreshRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        if (owner.isLastChapter()) {
            owner.chapterState.lastChapter = true;
        } else {
            owner.chapterState.lastChapter = false;
        }

        if (owner.isFirstChapter()) {
            owner.chapterState.firstChapter = true;
        } else {
            owner.chapterState.firstChapter = false;
        }

        if (owner.isSearching) {
            owner.isSearching = false;
        }

        // Cleared before the capture so stale page bitmaps are not reused.
        if (owner.bitmapCache != null) {
            owner.bitmapCache.clearAll();
        }

        // EN: Capture current page snapshot.
        // KO: 현재 페이지 스냅샷을 캡처합니다.
        owner.captureCurrentBitmap();
        owner.refreshView(owner.mainWebView);

        if (!owner.hasFinishedLoad && !owner.autoPlaying) {
            owner.restoreOrientation();
        }

        owner.hasNextPage = false;
        owner.isAnimating = false;

        // EN: Calculate final scroll settle delay.
        // KO: 최종 스크롤 정착 지연 시간을 계산합니다.
        int settleDelay = owner.scrollX;
        // isAnimating was cleared above, so only animating or delayedRefresh selects scrollY. Curl
        // uses that delay; other animations use 10 ms.
        if (owner.animating || owner.delayedRefresh || owner.isAnimating) {
            settleDelay = owner.scrollY;
        }
        int refreshDelay = 10;
        if (owner.animationType == PageAnimation.Curl) {
            refreshDelay = settleDelay;
        }

        // Cleared only after the delay is chosen, because that choice reads it.
        owner.delayedRefresh = false;

        // Handler() binds to the current thread's looper.
        new Handler().postDelayed(new PostRefreshRunnable(this), refreshDelay);
    }
}
