package app.reader;

// EN: Internal task to pass paging info to the paging listener.
// KO: 페이징 정보를 페이징 리스너에 전달하기 위한 내부 작업입니다.
class ListenerRunnable implements Runnable {
    final BookView owner;
    private final PageState item;

    ListenerRunnable(BookView bv, PageState p) {
        owner = bv;
        item = p;
    }

    @Override
    public void run() {
        // pagingListener is not null-checked; the PageState is passed as given.
        owner.pagingListener.onPaging(item);
    }
}
