package app.reader;
// SHELL
public interface SelectionListener {
}
