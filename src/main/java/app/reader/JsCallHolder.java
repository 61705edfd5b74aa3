package app.reader;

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

    public void evaluate(String s) {
        text = "";
        owner.prevJsLatch = new CountDownLatch(1);
        ready = false;

        // Unlike in JsEvaluator, the expression is not wrapped in try or turned into a string, and
        // it targets prevWebView.
        String js = "javascript:" + this.getInterfaceName() + ".setResult(" + s + ")";
        owner.prevWebView.loadUrl(js);
    }
}
