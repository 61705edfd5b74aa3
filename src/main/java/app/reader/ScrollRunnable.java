package app.reader;

// EN: Task that passes two values to the page listener's onLayoutChanged.
// KO: 두 값을 페이지 리스너의 onLayoutChanged로 전달하는 작업입니다.
class ScrollRunnable implements Runnable {
    final BookView owner;
    private final int offsetX;
    private final int offsetY;

    ScrollRunnable(BookView bv, int dx, int dy) {
        owner = bv;
        offsetX = dx;
        offsetY = dy;
    }

    @Override
    public void run() {
        // pageListener is not null-checked here; the offsets are passed unchanged, in constructor
        // order.
        owner.pageListener.onLayoutChanged(offsetX, offsetY);
    }
}
