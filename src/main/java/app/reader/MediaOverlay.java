package app.reader;
// SHELL
public class MediaOverlay {
    public MediaOverlay(Object... a) {}
}
