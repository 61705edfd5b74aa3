package app.reader;

import android.os.Handler;

// EN: Marks the page as paged and schedules a delayed visibility check.
// KO: 페이지의 확대/축소 플래그를 설정하고 지연된 가시성 확인을 예약합니다.
class FlagDelayTask implements Runnable {
    final BookView owner;
    private final PageWebView page;
    private final long delay;

    FlagDelayTask(BookView bv, PageWebView wv, long d) {
        owner = bv;
        page = wv;
        delay = d;
    }

    @Override
    public void run() {
        page.paged = true;
        // Handler() binds to the calling thread's looper, so this must run on a looper thread such
        // as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new VisibleCheckTask(this, page), delay);
    }
}
