package app.reader;

import android.webkit.ValueCallback;

// EN: Callback to parse the current position index.
// KO: 현재 위치 인덱스를 파싱하는 콜백입니다.
class PositionCallback implements ValueCallback<String> {
    final BookView owner;

    PositionCallback(BookView bv) {
        owner = bv;
    }

    /**
     * Null or non-numeric input throws NumberFormatException, which is printed, and no page change
     * happens.
     */
    public void parsePosition(String value) {
        try {
            int index = Integer.parseInt(value);
            owner.gotoPage(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        parsePosition(s);
    }
}
