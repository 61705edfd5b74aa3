package app.reader;

// EN: Internal task to pass paging info to the paging listener; made with a highlight, it tells
// EN: the highlight listener that highlight was deleted.
// KO: 페이징 정보를 페이징 리스너에 전달하기 위한 내부 작업입니다.
class ListenerRunnable implements Runnable {
    final BookView owner;
    private final PageState item;
    private final ContentPage highlight;

    ListenerRunnable(BookView bv, PageState p) {
        owner = bv;
        item = p;
        highlight = null;
    }

    ListenerRunnable(BookView bv, ContentPage h) {
        owner = bv;
        item = null;
        highlight = h;
    }

    @Override
    public void run() {
        if (highlight != null) {
            owner.highlightListener.removePage(highlight);
            return;
        }
        // pagingListener is not null-checked; the PageState is passed as given.
        owner.pagingListener.onPaged(item);
    }
}
