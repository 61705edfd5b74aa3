/*
 * Routes prevWebView's page events back to BookView: finished loads go to onPrevPageFinished, and
 * urls loaded by script are treated as messages rather than as navigation.
 */
package app.reader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// EN: Custom WebViewClient for secondary navigation view (prevWebView).
// KO: 보조 네비게이션 뷰(prevWebView)를 위한 커스텀 WebViewClient입니다.
final class PrevNavClient extends WebViewClient {
    final BookView owner;
    PrevNavClient(BookView bv) {
        owner = bv;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Called once for each page prevWebView finishes loading; the url is passed on unchanged
        // so the owner can tell which load ended.
        owner.onPrevPageFinished(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Focus moves to prevWebView on every intercepted url. Only systemevent urls reach
        // onSearchPagingEnd; the rest are dropped.
        owner.prevWebView.requestFocus();

        // EN: Forward system events to the owner.
        // KO: 시스템 이벤트를 owner로 전달합니다.
        if (url.contains("systemevent")) {
            owner.onSearchPagingEnd(url);
        }

        // True blocks all navigation.
        return true;
    }
}
