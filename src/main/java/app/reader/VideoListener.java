package app.reader;
// SHELL
public interface VideoListener {
}
