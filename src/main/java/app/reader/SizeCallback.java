package app.reader;

import android.webkit.ValueCallback;

// EN: Callback that parses a number and stores it in a parallel page.
// KO: 숫자를 파싱하여 평행 페이지에 저장하는 콜백입니다.
class SizeCallback implements ValueCallback<String> {
    final BookView owner;
    private final ParallelPage offset;

    SizeCallback(BookView bv, ParallelPage p) {
        owner = bv;
        offset = p;
    }

    /**
     * Writes the pageIndex field of the ParallelPage. Non-numeric input throws before the assignment,
     * so the old layout value is kept.
     */
    public void parseCount(String value) {
        try {
            int count = 0;
            if (value != null && !value.isEmpty()) {
                count = Integer.parseInt(value);
            }
            // EN: Empty or missing values count as 0.
            // KO: 비어 있거나 없는 값은 0으로 처리합니다.
            offset.pageIndex = count;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        parseCount(s);
    }
}
