/*
 * Public-field record grouping an id with toc, spine and metadata objects.
 */
package app.reader;

public class ChapterRef {
    public CipherData toc;
    public MediaEntry spine;
    public TextHolder metadata;
    public String id;
}
