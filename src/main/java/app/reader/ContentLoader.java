/*
 * Every method addresses a resource by the same (root, uri) pair rather than by one joined path.
 */
package app.reader;

import java.io.InputStream;

/**
 * Opens, sizes and checks resources addressed by a root folder and a uri in it.
 */
public interface ContentLoader {
    InputStream openStream(String root, String uri);

    long getLength(String root, String uri);

    boolean exists(String root, String uri);
}
