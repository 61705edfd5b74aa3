package app.reader;
// SHELL
public class CurlPage {
    public CurlPage(Object... a) {}
}
