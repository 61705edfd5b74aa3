package app.reader;

/**
 * Supplies, for each chapter index, a script run in the chapter (getFirstText) and the custom
 * CSS the engine's server hands out for its style sheet (getCustomCss).
 */
public interface TextProvider {
    String getFirstText(int index);

    String getCustomCss(int index);
}
