package app.reader;
// SHELL
public interface BookmarkListener {
}
