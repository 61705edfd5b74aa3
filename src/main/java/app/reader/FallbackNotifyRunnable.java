package app.reader;

// EN: Internal task to notify state listener in fallback case.
// KO: 대기 상태에서 상태 리스너에 알리기 위한 내부 작업입니다.
class FallbackNotifyRunnable implements Runnable {
    final TextPageRunnable owner;

    FallbackNotifyRunnable(TextPageRunnable tr) {
        owner = tr;
    }

    /**
     * Posted when isFlagged is false; bookState is reported without refreshing its text fields.
     */
    @Override
    public void run() {
        // EN: Notify state listener.
        // KO: 상태 리스너에 알립니다.
        owner.owner.pageMovedListener.onPageLoaded(owner.owner.bookState);
    }
}
