/*
 * Gathers the current selection into a ContentPage and a RegionList of rectangles, reading the
 * element index and character offset of the start and end handles from the view's selection view.
 * Each fetchSelection call replaces both fields. When reader.isKitKat() is false, the text and
 * rectangles are filled directly from the reader. Otherwise two evaluateJavascript calls fill them
 * later through SelectionTextCallback and SelectionRectsCallback, so the text and rectangles may
 * still be incomplete when fetchSelection returns.
 */
package app.reader;

import java.util.Locale;

public class SelectionQuery {
	final BookView view;
    public ContentPage selectionInfo;
    public RegionList rects;
    public BookView reader;
    
    public SelectionQuery(BookView view, BookView reader)
    {
        this.view = view;
        selectionInfo = null;
        rects = null;
        this.reader = reader;
    }
    public void fetchSelection()
    {
        selectionInfo = new ContentPage();
        rects = new RegionList(reader);

        int startIndex = view.selectionView.getStartHandle().elementIndex;
        int startOffset = view.selectionView.getStartHandle().charOffset;
        int endIndex = view.selectionView.getEndHandle().elementIndex;
        int endOffset = view.selectionView.getEndHandle().charOffset;
        String selectedText = null;

        ContentPage info = selectionInfo;
        info.bookId = reader.bookId;
        info.chapterIndex = reader.chapterIndex;
        // startX and endX hold element indexes, while startY and endY hold character offsets.
        info.startX = startIndex;
        info.endX = endIndex;
        info.startY = startOffset;
        info.endY = endOffset;

        // newRects keeps a reference to the fresh list so the asynchronous rects callback fills
        // the same object that stays in the rects field.
        RegionList newRects = rects;


        if(!reader.isKitKat())
        {
            selectedText = reader.getSelectedTextInclusive();
            selectedText = view.unescapeText(selectedText);
            info.text = selectedText;
            rects = reader.getRects(startIndex, startOffset, endIndex, endOffset, false);
        }
        else
        {
            String jscode = "";
            // The handle with isFirst set supplies the range start, and the end offset is sent as
            // charOffset + 1, so an end handle at offset 4 becomes 5.
            if(view.selectionView.handles[0].isFirst)
                jscode = String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)",
                        view.selectionView.handles[0].elementIndex,
                        view.selectionView.handles[0].charOffset,
                        view.selectionView.handles[1].elementIndex,
                        view.selectionView.handles[1].charOffset + 1);
            else
                jscode = String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)",
                        view.selectionView.handles[1].elementIndex,
                        view.selectionView.handles[1].charOffset,
                        view.selectionView.handles[0].elementIndex,
                        view.selectionView.handles[0].charOffset + 1);
            view.mainWebView.evaluateJavascript(jscode, new SelectionTextCallback(this, info));

            String rectsScript = String.format(Locale.US, "getRects(%d,%d,%d,%d)", startIndex, startOffset, endIndex, endOffset);
            // Cleared before the callback appends, so only the script's regions end up in the
            // list.
            if(newRects != null)
                newRects.clear();
            view.mainWebView.evaluateJavascript(rectsScript, new SelectionRectsCallback(this, newRects));
        }
    }
}
