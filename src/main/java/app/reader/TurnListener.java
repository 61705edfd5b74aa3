package app.reader;
// SHELL
public interface TurnListener {
}
