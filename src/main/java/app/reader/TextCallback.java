package app.reader;

import android.os.Handler;
import android.webkit.ValueCallback;

// EN: Callback to handle text extraction results from evaluateJavascript.
// KO: evaluateJavascript의 텍스트 추출 결과를 처리하기 위한 콜백입니다.
class TextCallback implements ValueCallback<String> {
    final TextPageRunnable owner;

    TextCallback(TextPageRunnable tc) {
        owner = tc;
    }

    /**
     * As in the synchronous path in TextPageRunnable, the whole result (JSON-quoted here) is
     * unescaped before splitting, so the first part parses as hex.
     */
    public void parseTextResult(String text) {
        try {
            text = owner.owner.unescapeText(text);
            if (text != null) {
                String[] parts = text.split("ASDFASDFASDF");
                int start = -1;
                int end = -1;
                String sentence = "";
                if (parts != null && parts.length == 3) {
                    start = owner.owner.parseHex(parts[0]);
                    end = owner.owner.parseHex(parts[1]);
                    sentence = owner.owner.unescapeText(parts[2]);
                }
                owner.owner.bookState.textStart = start;
                owner.owner.bookState.textEnd = end;
                owner.owner.bookState.pageText = sentence;
            }
            // Posted even for null text, so the listener always hears back unless an exception
            // occurs.
            Handler handler = new Handler();
            handler.post(new TextNotifyRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        parseTextResult(s);
    }
}
