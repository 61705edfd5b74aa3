package app.reader;
// SHELL
public class NodeInfo {
    public NodeInfo(Object... a) {}
}
