/*
 * Mutable record with public fields. The text fields start as "" and the numbers at zero, so a new
 * entry counts as unopened and not paginated.
 */
package app.reader.model;

/**
 * A book of the reader library as the shelf shows it: its record in BookDatabase, with the text
 * fields never null ("" when the EPUB has no value) and the reading state of the reader.
 */
public class BookEntry
{
	public int bookCode;
	public String filePath = "";
	public String fileName = "";
	public String title = "";
	public String author = "";
	public String publisher = "";
	public String subject = "";
	public String date = "";
	/**
	 * Empty until the reader has opened the book.
	 */
	public String lastLocation = "";
	/**
	 * Percentage shown for books that are not paginated. BooksAdapter treats 100 as finished.
	 */
	public int progress;
	public boolean paginated;
	public int currentPage;
	public int pageCount;
}
