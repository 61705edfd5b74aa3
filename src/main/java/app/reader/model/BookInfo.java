/*
 * Two public fields that stay false and zero until the caller sets them.
 */
package app.reader.model;

/**
 * What the reader needs to open a book: whether it is in the library, and its code there.
 */
public class BookInfo
{
	public boolean available;
	public int bookCode;
}
