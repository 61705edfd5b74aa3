/*
 * Holds only public fields with Java defaults, so every string starts null and every number zero
 * until whatever builds a hit or a finished entry fills them in.
 */
package app.reader;

/**
 * One search hit (the page script's findAll line) or the "Search Finished" entry for a chapter:
 * the node, the offsets of the match in it, where it lies in the chapter and the book, and the
 * running hit counts.
 */
public class NodeInfo {
    public String text;
    public String nodeName;
    public int nodeIndex;
    public int startOffset;
    public int endOffset;
    public int chapterIndex;
    public String chapterFile;
    public int chapterCount;
    public int charPosition;
    public int chapterTextLength;
    public double chapterRatio;
    public double bookRatio;
    public int totalHits;
    public int chapterHits;
}
