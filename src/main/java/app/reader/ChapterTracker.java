package app.reader;
// SHELL
public class ChapterTracker {
    public ChapterTracker(Object... a) {}
}
