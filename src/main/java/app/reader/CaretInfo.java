package app.reader;
// SHELL
public class CaretInfo {
    public CaretInfo(Object... a) {}
}
