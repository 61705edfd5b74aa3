/*
 * Passes fullscreen show and hide requests from the web page to the owner's videoListener, and
 * keeps the view and callback on the owner between those calls; it also answers JavaScript alerts
 * without showing them.
 */
package app.reader;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// EN: Custom WebChromeClient for handling fullscreen video and JS alerts.
// KO: 풀스크린 동영상 및 JS 알림을 처리하기 위한 커스텀 WebChromeClient입니다.
final class ChromeClient extends WebChromeClient {
    final BookView owner;
    ChromeClient(BookView bv) {
        owner = bv;
    }

    @Override
    public void onHideCustomView() {
        // Hide acts only after a show has stored a view, and it then clears that view, so a
        // repeated hide does nothing.
        if (owner.videoListener != null && owner.customView != null) {
            owner.videoListener.onHideCustomView();
            owner.customView = null;
            owner.customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Confirming and returning true means the WebView shows no dialog.
        result.confirm();
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (owner.videoListener != null) {
            owner.customViewCallback = callback;
            owner.customView = view;
            owner.videoListener.onShowCustomView(owner.customView);
        }
    }
}
