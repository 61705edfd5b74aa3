package app.reader;
// SHELL
public interface CurlSurface {
}
