package app.reader;
// SHELL
public interface AudioPlayerListener {
}
