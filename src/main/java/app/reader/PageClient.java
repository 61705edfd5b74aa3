package app.reader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// EN: Custom WebViewClient for handling page load completion and navigation interception.
// KO: 페이지 로드 완료 및 네비게이션 가로채기를 처리하기 위한 커스텀 WebViewClient입니다.
final class PageClient extends WebViewClient {
    final BookView owner;
    PageClient(BookView bv) {
        owner = bv;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // EN: Skip the zoom-fix and blank pages.
        // KO: 줌 보정 페이지와 공백 페이지는 건너뜁니다.
        if (!url.contains("fixZoomRate") && !url.contains("about:blank")) {
            // The cast assumes this client is attached only to PageWebView instances.
            owner.setupWebView((PageWebView) webView);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // An error only produces a debug toast; loading is not retried.
        owner.showDebugToast("Error " + description);
    }

    /**
     * Each test uses contains, so the first matching branch wins; anything unmatched goes to
     * handleLinkClick.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // EN: Dispatch the custom schemes to the owner.
        // KO: 커스텀 스키마를 owner로 분배합니다.
        if (url.contains("systemevent:pagingEnd")) {
            owner.handlePagingEnd((PageWebView) view, url);
        } else if (url.contains("systemevent:link")) {
            if (!owner.linksDisabled) {
                // The url is stored on the owner and handled 100 ms later, so a newer link
                // replaces an older pending one.
                owner.pendingLinkUrl = url;
                new Handler().postDelayed(new LinkRunnable(this), 100);
            }
        } else if (url.contains("msg:")) {
            owner.showDebugToast(url);
            owner.handleSourceMessage(url);
        } else if (url.contains("systemevent:scroll")) {
            owner.handleScrollUrl(url);
        } else if (url.contains("systemevent:click")) {
            owner.handleTouchUp(url);
        } else {
            owner.handleLinkClick(url);
        }

        // EN: Return true because navigation is handled internally.
        // KO: 내부적으로 네비게이션이 처리되었음을 알리기 위해 true 반환.
        return true;
    }
}
