/*
 * A mutable record of one end of a selection, filled from a CaretInfo by set.
 */
package app.reader;

/**
 * One end of a selection: where its handle is drawn (x, y in view coordinates, the caret's
 * height) and the character it stands on (element index and offset). isFirst marks the start.
 */
public class SelectionHandle {
    public int x;
    public int y;
    public int height;
    public int elementIndex;
    public int charOffset;
    public boolean isFirst;

    /**
     * Puts the handle on a caret: the start handle before the character, the end handle after it.
     */
    void set(CaretInfo caret, boolean first) {
        isFirst = first;
        height = caret.height;
        // For a caret with left 100 and width 8, the start handle gets x 100 and the end handle
        // gets x 108.
        x = first ? caret.left : caret.left + caret.width;
        // y is the caret's bottom edge: centerY 50 with height 20 gives y 60.
        y = caret.centerY + caret.height / 2;
        elementIndex = caret.index;
        charOffset = caret.offset;
    }
}
