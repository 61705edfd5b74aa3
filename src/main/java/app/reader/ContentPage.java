/*
 * A mutable value object with public fields. matches compares the range exactly and covers checks
 * containment, both only within one chapter. Neither looks at colour, text, note or position
 * fields.
 */
package app.reader;

/**
 * A highlight, note, search mark or selection: the range from (startIndex, startOffset) to
 * (endIndex, endOffset) by element index in one chapter, with its colour, text and where it sits.
 */
public class ContentPage {
    public int bookId;
    public int chapterIndex;
    public int pageIndex;
    public int startIndex;
    public int startOffset;
    public int endIndex;
    public int endOffset;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int color;
    public int offset;
    public String text;
    public String note;
    public boolean isNote;
    public String label;
    public boolean hasLabel;
    public boolean isSearchResult;
    public int pagePosition;
    public double pagePositionInChapter;
    public double pagePositionInBook;

    /**
     * The same range in the same chapter.
     */
    public boolean matches(ContentPage other) {
        return other != null && chapterIndex == other.chapterIndex && startIndex == other.startIndex && startOffset == other.startOffset
                && endIndex == other.endIndex && endOffset == other.endOffset;
    }

    /**
     * The other range lies within this one, in the same chapter.
     */
    public boolean covers(ContentPage other) {
        if (other == null || chapterIndex != other.chapterIndex) {
            return false;
        }
        // Folds index and offset into one number so that positions compare in reading order. Index
        // 3, offset 250 gives 300250, which sorts after index 2, offset 99999 at 299999. The
        // ordering holds while offsets stay below 100000.
        long start = (long) startIndex * 100000 + startOffset;
        long end = (long) endIndex * 100000 + endOffset;
        // Both ends are inclusive, so a range covers itself and any range it matches.
        return start <= (long) other.startIndex * 100000 + other.startOffset && end >= (long) other.endIndex * 100000 + other.endOffset;
    }
}
