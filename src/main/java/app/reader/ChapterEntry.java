/*
 * Public-field record grouping an id with spine, toc and metadata objects.
 */
package app.reader;

public class ChapterEntry {
    public MediaEntry spine;
    public CipherData toc;
    public TextHolder metadata;
    public String id;
}
