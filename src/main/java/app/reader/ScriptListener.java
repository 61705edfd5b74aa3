package app.reader;
// SHELL
public interface ScriptListener {
}
