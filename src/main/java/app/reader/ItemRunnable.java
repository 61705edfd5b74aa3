package app.reader;

// EN: Internal task to notify search listener.
// KO: 검색 리스너에 알리기 위한 내부 작업입니다.
class ItemRunnable implements Runnable {
    final BookView owner;
    private final NodeInfo item;

    ItemRunnable(BookView bv, NodeInfo ai) {
        owner = bv;
        item = ai;
    }

    /**
     * searchListener is not null-checked here, unlike in TextParseCallback; set it before posting.
     */
    @Override
    public void run() {
        // EN: Pass the item to the search listener.
        // KO: 항목을 검색 리스너에 전달합니다.
        owner.searchListener.onSearchItem(item);
    }
}
