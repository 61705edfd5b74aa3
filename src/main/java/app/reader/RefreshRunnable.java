package app.reader;

// EN: Task that sends the book state to the page-moved listener.
// KO: 책 상태를 페이지 이동 리스너로 전송하는 작업입니다.
class RefreshRunnable implements Runnable {
    final BookView owner;

    RefreshRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // pageMovedListener is not null-checked; post this only when one is set.
        owner.pageMovedListener.onPageLoaded(owner.bookState);
    }
}
