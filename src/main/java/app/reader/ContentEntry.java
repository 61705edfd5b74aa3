/*
 * A plain holder with public fields that keeps the entry's size beside its stream.
 */
package app.reader;

import java.io.InputStream;

/**
 * A book entry found by a ZipResolver: its stream and its size in bytes.
 */
public class ContentEntry {
	public InputStream stream;
	public long size;
}
