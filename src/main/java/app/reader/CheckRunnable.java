package app.reader;

// EN: Internal check task for handling flip completion state.
// KO: 넘김 완료 상태를 처리하기 위한 내부 확인 작업입니다.
class CheckRunnable implements Runnable {
    final BookView owner;

    CheckRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // Mode 8 is excluded here because PostRefreshRunnable ends the flip for that mode.
        if (owner.pageTurnMode != 8) {
            // EN: finish flip and switch view
            owner.endFlip();
            owner.switchView();
        }
    }
}
