package app.reader;
// SHELL
public class BaseLayerView {
    public BaseLayerView(Object... a) {}
}
