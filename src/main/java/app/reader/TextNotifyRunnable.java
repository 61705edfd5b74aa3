package app.reader;

// EN: Internal task to notify listener after parsing JS text result.
// KO: JS 텍스트 결과 파싱 후 리스너에 알리기 위한 내부 작업입니다.
class TextNotifyRunnable implements Runnable {
    final TextCallback owner;

    TextNotifyRunnable(TextCallback tc) {
        owner = tc;
    }

    /**
     * Reached only from the asynchronous evaluateJavascript path, after bookState is updated.
     */
    @Override
    public void run() {
        // EN: Relay state to listener.
        // KO: 상태를 리스너에게 전달합니다.
        owner.owner.owner.pageMovedListener.onPageLoaded(owner.owner.owner.bookState);
    }
}
