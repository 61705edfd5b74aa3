package app.reader;
// SHELL
public interface SearchListener {
}
