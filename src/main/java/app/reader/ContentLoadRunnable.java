package app.reader;

// EN: Task that reports a selection to the page listener with the caret position.
// KO: 캐럿 위치와 함께 선택 내용을 페이지 리스너에 알리는 작업입니다.
class ContentLoadRunnable implements Runnable {
    final BookView owner;
    private final String text;

    ContentLoadRunnable(BookView bv, String s) {
        owner = bv;
        text = s;
    }

    @Override
    public void run() {
        // Reads the caret at run time, so a later caret change alters the reported position.
        owner.pageListener.onSelection(owner.toAbsolute(owner.caretX), owner.toAbsolute(owner.caretY), text);
    }
}
