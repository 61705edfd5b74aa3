package app.reader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// EN: Custom WebViewClient to handle navigation events for the next page.
// KO: 다음 페이지의 탐색 이벤트를 처리하기 위한 커스텀 WebViewClient입니다.
final class NavClient extends WebViewClient {
    final BookView owner;
    NavClient(BookView bv) {
        owner = bv;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Every finished load, including about:blank, calls loadPageContent; unlike PageClient,
        // there is no url filter here.
        owner.loadPageContent();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        owner.nextWebView.requestFocus();

        // EN: Forward system events to the owner.
        // KO: 시스템 이벤트를 owner로 전달합니다.
        if (url.contains("systemevent")) {
            owner.onPagingEnd(url);
        }

        // Always true, so this view never navigates on its own.
        return true;
    }
}
