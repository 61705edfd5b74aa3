package app.reader;

/**
 * Set by the app through setScriptListener; the engine calls nothing on it.
 */
public interface ScriptListener {
}
