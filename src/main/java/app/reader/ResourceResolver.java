/*
 * Resolves a path against a zip and folder, and exposes the EpubParser storage.
 */
package app.reader;

public interface ResourceResolver {
    public String resolvePath(String zip, String folder, String path);

    EpubParser getStorage();
}
