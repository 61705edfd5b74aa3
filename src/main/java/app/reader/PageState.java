/*
 * Records a rendered page's position and display settings so that two states can be compared to
 * tell whether they show the same page.
 */
package app.reader;

public class PageState {
    public boolean selected;
    public int chapterIndex;
    public String chapterPath;
    public int startOffset;
    public int endOffset;
    public int pageIndex;
    public int offset;
    public int earlyImageCount;
    public int columns;
    public int imageWidth;
    public double rotation;
    public double scale;
    public boolean flipped;

    /**
     * Compares every field except offset and earlyImageCount; chapterPath must be non-null on this
     * object, and doubles are compared exactly, so a scale of 1.0 and one of 1.0000001 count as
     * different pages.
     */
    public boolean isSamePage(PageState state) {
        return (this.chapterIndex == state.chapterIndex) && (this.pageIndex == state.pageIndex) && (this.chapterPath.equals(state.chapterPath)) && (this.startOffset == state.startOffset) &&
                (this.columns == state.columns) && (this.scale == state.scale) && (this.rotation == state.rotation) && (this.flipped == state.flipped) && (this.selected == state.selected) &&
                (this.imageWidth == state.imageWidth) && (this.endOffset == state.endOffset);
    }
}
