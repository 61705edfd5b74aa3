/*
 * Holds two strings that start empty rather than null, so describe never prints "null" for a field
 * that was never set.
 */
package app.reader;

/**
 * The text part of a media-overlay par: the element id and the text src it points at.
 */
class ParallelLayout {
    String id = new String();
    String src = new String();

    public String describe() {
        return "Text id:" + id + "   src:" + src;
    }
}
