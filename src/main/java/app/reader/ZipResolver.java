/*
 * Fetches a ContentEntry, or checks that one exists, by store path and full path.
 */
package app.reader;

public interface ZipResolver {
    public ContentEntry getEntry(String storePath, String fullPath);

    public boolean hasEntry(String storePath, String fullPath);
}
