package app.reader;

import android.webkit.JavascriptInterface;

// EN: Holder class for JavaScript evaluation results and state.
// KO: 자바스크립트 평가 결과 및 상태를 보존하기 위한 홀더 클래스입니다.
final class JsHolder {
    final BookView owner;
    String text; boolean ready;
    JsHolder(BookView bv) {
        owner = bv;
        text = new String();
        ready = false;
    }

    /**
     * Uses the same interface name as JsEvaluator and JsCallHolder.
     */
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

}
