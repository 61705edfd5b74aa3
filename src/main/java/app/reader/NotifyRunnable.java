package app.reader;

// EN: Internal task to notify pageMovedListener.
// KO: pageMovedListener에 알리기 위한 내부 작업입니다.
class NotifyRunnable implements Runnable {
    final PostRefreshRunnable owner;

    NotifyRunnable(PostRefreshRunnable rr) {
        owner = rr;
    }

    @Override
    public void run() {
        // EN: Pass the chapter index to the listener and clear the pending flag.
        // KO: 챕터 인덱스를 리스너에 전달하고 대기 플래그를 해제합니다.
        owner.owner.owner.pageMovedListener.onPageChanged(owner.owner.owner.chapterIndex);
        // destroyPending is cleared only after the listener returns; an exception there leaves it
        // set.
        owner.owner.owner.destroyPending = false;
    }
}
