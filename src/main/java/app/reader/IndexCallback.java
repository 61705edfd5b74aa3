package app.reader;

import android.webkit.ValueCallback;

// EN: Callback to parse an index from the web view and go to that page.
// KO: 웹 뷰에서 인덱스를 파싱하여 해당 페이지로 이동하는 콜백입니다.
class IndexCallback implements ValueCallback<String> {
    final BookView owner;

    IndexCallback(BookView bv) {
        owner = bv;
    }

    public void parseIndex(String value) {
        try {
            int index = Integer.parseInt(value);
            owner.gotoPage(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        parseIndex(s);
    }
}
