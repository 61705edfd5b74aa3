package app.reader;

import java.util.TimerTask;

// EN: Periodic task to handle automatic page flipping.
// KO: 자동 페이지 넘김을 처리하기 위한 주기적 작업입니다.
class PageFlipTask extends TimerTask {
    final BookView owner;

    PageFlipTask(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        if (!owner.isPaging && !owner.hasNextPage && !owner.isTextSelected) {
            // Pages one chapter still without a page count per tick, once the last one's paging has
            // reported (processPagingResult clears isPaging), with no rotation pending and no
            // selection. Other ticks skip without advancing the index.
            if (owner.autoPlayIndex >= owner.visiblePageIndexes.size()) {
                // EN: finish all tasks, reached last item
                // KO: 모든 태스크 종료, 마지막 항목 도달
                owner.stopAutoPlay();
            } else {
                int visiblePageIndex = owner.visiblePageIndexes.get(owner.autoPlayIndex).intValue();
                owner.autoPlayPage = visiblePageIndex;
                owner.isPaging = true;
                owner.autoPlayHandler.postDelayed(owner.autoPlayRunnable, 1);
                owner.autoPlayIndex++;
            }
        }
    }
}
