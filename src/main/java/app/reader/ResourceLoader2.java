package app.reader;

import java.io.InputStream;

/**
 * Opens, sizes and checks resources addressed by the string pair k and v.
 */
public interface ResourceLoader2 {
    InputStream openStream(String k, String v);

    long getLength(String k, String v);

    boolean exists(String k, String v);
}
