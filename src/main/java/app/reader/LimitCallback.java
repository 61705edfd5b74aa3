package app.reader;

import android.webkit.ValueCallback;

// EN: Callback to parse an index from the web page and go to that page.
// KO: 웹 페이지에서 인덱스를 파싱하여 해당 페이지로 이동하는 콜백입니다.
class LimitCallback implements ValueCallback<String> {
    final BookView owner;

    LimitCallback(BookView bv) {
        owner = bv;
    }

    /**
     * Same parsing as IndexCallback: any non-integer string is printed as an exception and
     * navigation is skipped.
     */
    public void parseLimit(String indexString) {
        try {
            int index = Integer.parseInt(indexString);
            owner.gotoPage(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        parseLimit(s);
    }
}
