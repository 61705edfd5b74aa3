package app.reader;

// EN: Internal task to process link navigation on the main thread; made with the book view and a
// EN: highlight, it reports a tap on that highlight's note icon to the highlight listener.
// KO: 메인 스레드에서 링크 탐색을 처리하기 위한 내부 작업입니다.
class LinkRunnable implements Runnable {
    final PageClient owner;
    private final BookView view;
    private final ContentPage note;

    LinkRunnable(PageClient pc) {
        owner = pc;
        view = null;
        note = null;
    }

    LinkRunnable(BookView bv, ContentPage page) {
        owner = null;
        view = bv;
        note = page;
    }

    @Override
    public void run() {
        if (note != null) {
            view.highlightListener.recyclePage(note);
            return;
        }
        // EN: Prepare the owner and then handle the stored link.
        // KO: owner를 준비한 뒤 저장된 링크를 처리합니다.
        owner.owner.beforeLinkClick();
        // Reads pendingLinkUrl at run time, so the latest stored link is handled.
        owner.owner.handleLinkClick(owner.owner.pendingLinkUrl);
    }
}
