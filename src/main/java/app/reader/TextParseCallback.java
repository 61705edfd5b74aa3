package app.reader;

import android.webkit.ValueCallback;

import java.util.ArrayList;

// EN: Callback to parse search results (text extraction) from the web page.
// KO: 웹 페이지에서 검색 결과(텍스트 추출)를 파싱하는 콜백입니다.
class TextParseCallback implements ValueCallback<String> {
    final BookView owner;

    TextParseCallback(BookView bv) {
        owner = bv;
    }

    /**
     * Null or empty input returns before onChapterSearched, so no chapter event is sent for it. Any
     * exception is printed and swallowed.
     */
    public void parseText(String text) {
        try {
            // EN: Validate input text to prevent NPE.
            // KO: NPE 방지를 위해 입력된 텍스트 유효성을 검사합니다.
            if (text == null || text.isEmpty()) {
                return;
            }

            // Clean JSON string from JavaScript evaluation
            String searchText = text.replace("\\n", "\n").replace("\"", "").replace("\\", "");

            ArrayList<NodeInfo> results = owner.parseSearchResults(searchText);
            if (results != null) {
                // EN: Iterate through search results, number them and pass them to the search listener.
                // KO: 검색 결과를 반복하며 번호를 매기고 검색 리스너에 전달합니다.
                for (int i = 0; i < results.size(); i++) {
                    NodeInfo item = results.get(i);
                    if (owner.searchListener != null && item != null) {
                        // Filter out html/body elements
                        if (!item.nodeName.toLowerCase().equals("html") && !item.nodeName.toLowerCase().equals("body")) {
                            // The owner's counters, as in the synchronous path: the book total is
                            // not reset here, so numbering continues across chapters; html and body
                            // nodes never use up a number.
                            owner.totalHitCount++;
                            owner.chapterHitCount++;
                            item.totalHits = owner.totalHitCount;
                            item.chapterHits = owner.chapterHitCount;
                            owner.searchListener.onSearchResult(item);
                        }
                    }
                }
            }

            NodeInfo success = owner.searchFinishedItem();
            if (owner.searchListener != null) {
                owner.searchListener.onChapterSearched(success);
            }
            owner.searchNext();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String s) {
        parseText(s);
    }
}
