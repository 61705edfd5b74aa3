package app.reader;

import android.webkit.JavascriptInterface;

import java.util.concurrent.CountDownLatch;

// EN: Utility class for evaluating JavaScript asynchronously on the web view with result storage.
// KO: 결과 저장이 포함된 웹 뷰에서 자바스크립트를 비동기적으로 평가하기 위한 유틸리티 클래스입니다.
final class JsEvaluator {
    final BookView owner;
    String text; boolean ready;
    JsEvaluator(BookView bv) {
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
        // EN: Initializes the latch for multi-threaded synchronization.
        // KO: 멀티 스레드 동기화를 위해 래치를 초기화합니다.
        owner.loadLatch = new CountDownLatch(1);
        ready = false;

        // The wrapper returns an empty string when the expression throws, and appends "" to turn
        // the value into a string before setResult.
        String js = "javascript:window." + this.getInterfaceName() + ".setResult((function(){try{return " + s + "+\"\";}catch(js_eval_err){return '';}})());";
        owner.mainWebView.loadUrl(js);
    }
}
