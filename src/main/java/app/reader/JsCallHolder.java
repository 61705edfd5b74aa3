package app.reader;

import android.webkit.JavascriptInterface;

import java.util.concurrent.CountDownLatch;

// EN: Specialized holder for prevWebView JavaScript calls.
// KO: prevWebView 자바스크립트 호출을 위한 특화된 홀더 클래스입니다.
final class JsCallHolder {
    final BookView owner;
    String text; boolean ready;
    JsCallHolder(BookView bv) {
        owner = bv;
        text = new String();
        ready = false;
    }

    public String getInterfaceName() { return "GJI"; }

    /**
     * Called by the page through the "GJI" bridge; stores the answer and opens the wait.
     */
    @JavascriptInterface
    public void setResult(String s) {
        text = s;
        ready = true;
        if (owner.loadLatch != null) {
            owner.loadLatch.countDown();
        }
    }

    public void evaluate(String s) {
        text = "";
        owner.loadLatch = new CountDownLatch(1);
        ready = false;

        // Unlike in JsEvaluator, the expression is not wrapped in try or turned into a string, and
        // it targets prevWebView.
        String js = "javascript:" + this.getInterfaceName() + ".setResult(" + s + ")";
        owner.prevWebView.loadUrl(js);
    }
}
