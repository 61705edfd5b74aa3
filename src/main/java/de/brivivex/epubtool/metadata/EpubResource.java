/*
 * Pairs a resource name with an InputStream, storing both as passed; this class never reads or
 * closes the stream.
 */
package de.brivivex.epubtool.metadata;

import java.io.InputStream;

public class EpubResource {

    private String name;
    private InputStream stream;

    public EpubResource(String name, InputStream stream) {
        this.name = name;
        this.stream = stream;
    }

    public String getName() {
        return name;
    }

    public InputStream getStream() {
        return stream;
    }
}
