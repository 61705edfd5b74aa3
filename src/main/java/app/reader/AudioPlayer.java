package app.reader;
// SHELL
public class AudioPlayer {
    public AudioPlayer(Object... a) {}
}
