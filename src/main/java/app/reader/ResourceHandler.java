/*
 * Receives text messages and returns resource content for a given path.
 */
package app.reader;

public interface ResourceHandler {
    void onMessage(String text);

    String loadResource(String path);
}
