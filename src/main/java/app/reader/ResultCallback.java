package app.reader;

import android.webkit.ValueCallback;

// EN: Callback to receive evaluation results and store them in the page.
// KO: 평가 결과를 수신하여 페이지에 저장하는 콜백입니다.
class ResultCallback implements ValueCallback<String> {
    final BookView owner;
    private final PageWebView page;

    ResultCallback(BookView bv, PageWebView wv) {
        owner = bv;
        page = wv;
    }

    /**
     * Stores the unescaped script result as the page url. If unescaping throws, the exception is
     * printed and the previous url stays in place.
     */
    public void storeResult(String result) {
        try {
            page.url = owner.unescapeText(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        storeResult(s);
    }
}
