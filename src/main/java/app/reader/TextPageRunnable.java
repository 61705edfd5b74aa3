package app.reader;

import android.os.Handler;

// EN: Task to extract and report text content from the current page.
// KO: 현재 페이지에서 텍스트 컨텐츠를 추출하고 보고하는 작업입니다.
class TextPageRunnable implements Runnable {
    final BookView owner;

    TextPageRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // Refreshes only while refreshing, with no next page pending and no skip request.
        // skipRefresh is one-shot and is cleared below.
        if (owner.isRefreshing) {
            if (!owner.hasNextPage) {
                if (!owner.skipRefresh) {
                    owner.refreshView(owner.mainWebView);
                }
            }
        }
        owner.skipRefresh = false;

        if (owner.isFlagged()) {
            // When isKitKat is false, the text is read synchronously; otherwise TextCallback
            // receives it later.
            if (!owner.isKitKat()) {
                // EN: Extract the raw text from the page using the custom delimiter.
                // KO: 커스텀 구분자를 사용하여 페이지에서 원본 텍스트를 추출합니다.
                String text = owner.unescapeText(owner.getTextInPage());
                // Null text keeps the old bookState values, but the listener is still notified.
                if (text != null) {
                    // Exactly three parts are expected: start and end via parseHex, then escaped
                    // text. Any other count stores -1, -1 and an empty string.
                    String[] parts = text.split("ASDFASDFASDF");
                    int start = -1;
                    int end = -1;
                    String sentence = "";
                    if (parts != null && parts.length == 3) {
                        start = owner.parseHex(parts[0]);
                        end = owner.parseHex(parts[1]);
                        sentence = owner.unescapeText(parts[2]);
                    }
                    owner.bookState.textStart = start;
                    owner.bookState.textEnd = end;
                    owner.bookState.pageText = sentence;
                }
                // EN: Notify the state listener.
                // KO: 상태 리스너에 알립니다.
                Handler handler = new Handler();
                handler.post(new TextPageDoneRunnable(this));
            } else {
                // EN: Execute JS to get the text in the page asynchronously.
                // KO: 페이지의 텍스트를 비동기로 얻기 위해 JS를 실행합니다.
                owner.mainWebView.evaluateJavascript("getTextInPage()", new TextCallback(this));
            }
        } else {
            // EN: notify fallback case immediately
            // KO: 대기 상태에서 즉시 리스너 호출
            Handler handler = new Handler();
            handler.post(new FallbackNotifyRunnable(this));
        }
    }
}
