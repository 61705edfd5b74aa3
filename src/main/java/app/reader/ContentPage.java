package app.reader;
// SHELL
public class ContentPage {
    public ContentPage(Object... a) {}
}
