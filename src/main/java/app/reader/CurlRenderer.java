package app.reader;
// SHELL
public class CurlRenderer {
    public CurlRenderer(Object... a) {}
}
