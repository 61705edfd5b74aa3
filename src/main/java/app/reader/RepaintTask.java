package app.reader;

import java.util.TimerTask;

// EN: Timer task that loads the current page and its neighbors.
// KO: 현재 페이지와 주변 페이지를 로드하는 타이머 작업입니다.
class RepaintTask extends TimerTask {
    final BookView owner;

    RepaintTask(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // Runs on the Timer's background thread; the current page loads before its neighbors.
        owner.ensureCurrentLoaded();
        owner.preloadNeighbors();
    }
}
