/*
 * Parses a JavaScript result string and sends the owner to that page.
 */
package app.reader;

import android.webkit.ValueCallback;

// EN: Callback to process page number/offset updates.
// KO: 페이지 번호/오프셋 업데이트를 처리하는 콜백입니다.
class PageNumberCallback implements ValueCallback<String> {
    final BookView owner;

    PageNumberCallback(BookView bv) {
        owner = bv;
    }

    public void parseOffset(String value) {
        try {
            int pageNum = 0;
            // Null or empty means page 0; non-numeric text throws, is printed, and skips gotoPage.
            if (value != null && !value.isEmpty()) {
                pageNum = Integer.parseInt(value);
            }
            // In RTL mode, negatives become magnitude plus one: -3 becomes page 4.
            if (owner.isRtlMode() && pageNum < 0) {
                pageNum = Math.abs(pageNum) + 1;
            }
            owner.gotoPage(pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        parseOffset(s);
    }
}
