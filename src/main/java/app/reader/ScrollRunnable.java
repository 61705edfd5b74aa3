package app.reader;

// EN: Task that passes two values to the page listener's onLayoutChanged, or, made with the book
// EN: view alone, tells the boundary listener of a scroll past the right end (scrollPage(true)).
// KO: 두 값을 페이지 리스너의 onLayoutChanged로 전달하는 작업입니다.
class ScrollRunnable implements Runnable {
    final BookView owner;
    private final int offsetX;
    private final int offsetY;
    private final boolean boundary;

    ScrollRunnable(BookView bv, int dx, int dy) {
        owner = bv;
        offsetX = dx;
        offsetY = dy;
        boundary = false;
    }

    ScrollRunnable(BookView bv) {
        owner = bv;
        offsetX = 0;
        offsetY = 0;
        boundary = true;
    }

    @Override
    public void run() {
        if (boundary) {
            // scrollPage(true) comes from previousChapter in the first chapter: the start of the
            // book.
            owner.boundaryListener.onScrollRight();
            return;
        }
        // pageListener is not null-checked here; the offsets are passed unchanged, in constructor
        // order.
        owner.pageListener.onLayoutChanged(offsetX, offsetY);
    }
}
