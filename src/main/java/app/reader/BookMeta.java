/*
 * Holds a book's title, author and language, each set to an empty string rather than null.
 */
package app.reader;

public class BookMeta {
    public String language;
    public String author;
    public String title;

    public BookMeta() {
        this.title = new String();
        this.author = new String();
        this.language = new String();
    }
}
