/*
 * Stores the reader library in one SQLite file: a "books" row per imported EPUB, plus bookmarks,
 * highlights, pagings and settings rows that point back to it by bookCode. saveBook adds or
 * refreshes a book by its filePath and returns the bookCode. searchBooks and the fetchBooksBy*
 * methods read rows through queryBooks; the three filters load every book and narrow the list in
 * Java with filterBooks. The reader activity writes the reading position, highlights and chapter
 * page counts while a book is open. The delete* methods each clear one table for a bookCode, so
 * removing a book fully takes one call per table.
 */
package de.brivivex.epubtool.skyReader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.reader.ContentPage;
import app.reader.PageList;
import app.reader.PageState;
import app.reader.model.BookEntry;
import de.brivivex.epubtool.util.PathUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The reader library: one row per imported book in "books", keyed by bookCode, and the reader's
 * bookmarks, highlights, pagings and settings stored under the same bookCode.
 */
public class BookDatabase extends SQLiteOpenHelper
{
	private static final String DB_NAME = "books.db";
	private static final String BOOKS = "books";
	/**
	 * ORDER BY for the sort types of the shelf's sort spinner: 0 publisher, 1 title, 2 author,
	 * 3 date, newest first.
	 */
	private static final String[] SORT_ORDERS = {"publisher", "title", "author", "date DESC"};
	/**
	 * Six placeholders in a fixed order; rangeArgs builds its arguments in the same order, so the
	 * two must change together.
	 */
	private static final String HIGHLIGHT_RANGE = "bookCode = ? AND chapterIndex = ? AND startIndex = ? AND startOffset = ? "
			+ "AND endIndex = ? AND endOffset = ?";

	public BookDatabase(Context context)
	{
		// The file lives under PathUtils.getBasePath rather than the default databases folder;
		// version 1 with an empty onUpgrade means the schema is only ever built by onCreate.
		super(context, PathUtils.getBasePath(context) + File.separator + DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// filePath is UNIQUE, so saveBook's update by filePath touches at most one row; the
		// reading-state columns get their defaults on insert because saveBook never writes them.
		db.execSQL("CREATE TABLE books (bookCode INTEGER PRIMARY KEY AUTOINCREMENT, filePath TEXT UNIQUE, fileName TEXT, "
				+ "title TEXT, author TEXT, publisher TEXT, subject TEXT, date TEXT, lastLocation TEXT DEFAULT '', "
				+ "progress INTEGER DEFAULT 0, paginated INTEGER DEFAULT 0, currentPage INTEGER DEFAULT 0, pageCount INTEGER DEFAULT 0)");
		// The other tables have no foreign key to books, so deleting a book leaves their rows
		// until the matching delete* method is called.
		db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, bookCode INTEGER, position TEXT, title TEXT)");
		db.execSQL("CREATE TABLE highlights (id INTEGER PRIMARY KEY AUTOINCREMENT, bookCode INTEGER, chapterIndex INTEGER, "
				+ "startIndex INTEGER, startOffset INTEGER, endIndex INTEGER, endOffset INTEGER, color INTEGER, text TEXT, note TEXT, "
				+ "isNote INTEGER)");
		db.execSQL("CREATE TABLE pagings (id INTEGER PRIMARY KEY AUTOINCREMENT, bookCode INTEGER, chapterIndex INTEGER, "
				+ "chapterPath TEXT, startOffset INTEGER, endOffset INTEGER, columns INTEGER, imageWidth INTEGER, rotation REAL, "
				+ "scale REAL, flipped INTEGER, selected INTEGER, pageCount INTEGER)");
		db.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY AUTOINCREMENT, bookCode INTEGER, name TEXT, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Adds the book, or updates the row that already has its filePath, and returns its bookCode.
	 * The reading state of an existing row is kept.
	 */
	public int saveBook(BookEntry book)
	{
		ContentValues values = new ContentValues();
		values.put("filePath", book.filePath);
		values.put("fileName", book.fileName);
		values.put("title", book.title);
		values.put("author", book.author);
		values.put("publisher", book.publisher);
		values.put("subject", book.subject);
		values.put("date", book.date);
		SQLiteDatabase db = getWritableDatabase();
		String[] args = {book.filePath};
		// The update runs first: if it changes no row the file is new and is inserted, and the
		// insert's row id is the new bookCode (SQLiteDatabase.insert gives -1 on failure).
		// Otherwise only the metadata columns are overwritten, so lastLocation, progress and the
		// page columns survive a re-import.
		if(db.update(BOOKS, values, "filePath = ?", args) == 0)
		{
			return (int) db.insert(BOOKS, null, values);
		}
		// The update does not report which row it changed, so the bookCode is read back by the
		// same filePath.
		try(Cursor cursor = db.query(BOOKS, new String[]{"bookCode"}, "filePath = ?", args, null, null, null))
		{
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
	}

	/**
	 * All books, or with a non-empty query those whose title or author contains it, ignoring case.
	 */
	public ArrayList<BookEntry> searchBooks(int sort, String query)
	{
		if(query == null || query.isEmpty())
		{
			return queryBooks(null, null, sort);
		}
		// SQLite's LIKE ignores case only for ASCII letters, and a % or _ typed in the query acts
		// as a wildcard. Example: "tol" matches a title "War and Peace" only if the author holds
		// "tol", as in "Tolstoy".
		String pattern = "%" + query + "%";
		return queryBooks("title LIKE ? OR author LIKE ?", new String[]{pattern, pattern}, sort);
	}

	public ArrayList<BookEntry> fetchBooksByAuthor(int sort, String author)
	{
		// Field codes for filterBooks: 0 author, 1 subject, 2 publisher; the whole shelf is read
		// in the chosen sort and then filtered.
		return filterBooks(searchBooks(sort, null), 0, author);
	}

	public ArrayList<BookEntry> fetchBooksBySubject(int sort, String subject)
	{
		return filterBooks(searchBooks(sort, null), 1, subject);
	}

	public ArrayList<BookEntry> fetchBooksByPublisher(int sort, String publisher)
	{
		return filterBooks(searchBooks(sort, null), 2, publisher);
	}

	public ArrayList<String> getAuthors()
	{
		// Feeds the shelf's filter list; the values are whole column texts, not yet split at "&"
		// or ",".
		return distinctValues("author");
	}

	public ArrayList<String> getSubjects()
	{
		return distinctValues("subject");
	}

	public ArrayList<String> getPublishers()
	{
		return distinctValues("publisher");
	}

	/**
	 * Keeps where the reader stands in the book (lastLocation, the position in the book from 0 to 1) and how far
	 * that is in percent.
	 */
	public void saveLocation(int bookCode, double position)
	{
		ContentValues values = new ContentValues();
		// Stored as text and parsed back with Double.parseDouble when the book is opened. Example:
		// 0.4567 is kept as "0.4567" with progress Math.round(45.67) = 46.
		values.put("lastLocation", String.valueOf(position));
		values.put("progress", (int) Math.round(position * 100));
		// An unknown bookCode updates nothing and throws nothing.
		getWritableDatabase().update(BOOKS, values, "bookCode = ?", new String[]{String.valueOf(bookCode)});
	}

	/**
	 * The book's highlights in the chapter, in a new list (the engine adds its search marks to it).
	 */
	public PageList fetchHighlights(int bookCode, int chapterIndex)
	{
		PageList highlights = new PageList();
		// Ordered by id, which is the order the highlights were inserted.
		try(Cursor cursor = getReadableDatabase().query("highlights", null, "bookCode = ? AND chapterIndex = ?",
				new String[]{String.valueOf(bookCode), String.valueOf(chapterIndex)}, null, null, "id"))
		{
			while(cursor.moveToNext())
			{
				ContentPage highlight = new ContentPage();
				highlight.bookId = bookCode;
				highlight.chapterIndex = chapterIndex;
				highlight.startIndex = cursor.getInt(cursor.getColumnIndexOrThrow("startIndex"));
				highlight.startOffset = cursor.getInt(cursor.getColumnIndexOrThrow("startOffset"));
				highlight.endIndex = cursor.getInt(cursor.getColumnIndexOrThrow("endIndex"));
				highlight.endOffset = cursor.getInt(cursor.getColumnIndexOrThrow("endOffset"));
				highlight.color = cursor.getInt(cursor.getColumnIndexOrThrow("color"));
				highlight.text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
				highlight.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
				highlight.isNote = cursor.getInt(cursor.getColumnIndexOrThrow("isNote")) != 0;
				highlights.addPage(highlight);
			}
		}
		return highlights;
	}

	public void insertHighlight(int bookCode, ContentPage highlight)
	{
		// The colour, note and isNote columns come from highlightValues; the range columns are
		// added here because update and delete use them as the key and never change them.
		ContentValues values = highlightValues(highlight);
		values.put("bookCode", bookCode);
		values.put("chapterIndex", highlight.chapterIndex);
		values.put("startIndex", highlight.startIndex);
		values.put("startOffset", highlight.startOffset);
		values.put("endIndex", highlight.endIndex);
		values.put("endOffset", highlight.endOffset);
		values.put("text", highlight.text);
		getWritableDatabase().insert("highlights", null, values);
	}

	/**
	 * Keeps the colour and note of the book's highlight over the same range.
	 */
	public void updateHighlight(int bookCode, ContentPage highlight)
	{
		// Every row of the book with exactly the same chapter and start and end index and offset
		// is changed; only colour, note and isNote are written.
		getWritableDatabase().update("highlights", highlightValues(highlight), HIGHLIGHT_RANGE, rangeArgs(bookCode, highlight));
	}

	public void deleteHighlight(int bookCode, ContentPage highlight)
	{
		// Removes all rows with the same range, so duplicates of one highlight go together.
		getWritableDatabase().delete("highlights", HIGHLIGHT_RANGE, rangeArgs(bookCode, highlight));
	}

	private static ContentValues highlightValues(ContentPage highlight)
	{
		ContentValues values = new ContentValues();
		values.put("color", highlight.color);
		values.put("note", highlight.note);
		values.put("isNote", highlight.isNote ? 1 : 0);
		return values;
	}

	private static String[] rangeArgs(int bookCode, ContentPage highlight)
	{
		// Same order as the placeholders in HIGHLIGHT_RANGE: bookCode, chapter, start index, start
		// offset, end index, end offset.
		return new String[]{String.valueOf(bookCode), String.valueOf(highlight.chapterIndex), String.valueOf(highlight.startIndex),
				String.valueOf(highlight.startOffset), String.valueOf(highlight.endIndex), String.valueOf(highlight.endOffset)};
	}

	/**
	 * Keeps a chapter's page count (the state's offset) under the settings it was paged with: the engine names the
	 * book in chapterIndex and the chapter in pageIndex; the other fields are its font and layout values.
	 */
	public void savePaging(PageState state)
	{
		ContentValues values = new ContentValues();
		values.put("bookCode", state.chapterIndex);
		values.put("chapterIndex", state.pageIndex);
		values.put("chapterPath", state.chapterPath);
		values.put("startOffset", state.startOffset);
		values.put("endOffset", state.endOffset);
		values.put("columns", state.columns);
		values.put("imageWidth", state.imageWidth);
		values.put("rotation", state.rotation);
		values.put("scale", state.scale);
		values.put("flipped", state.flipped ? 1 : 0);
		values.put("selected", state.selected ? 1 : 0);
		values.put("pageCount", state.offset);
		// Always inserts, even for a chapter already stored under the same settings; findPaging
		// reads the newest such row.
		getWritableDatabase().insert("pagings", null, values);
	}

	/**
	 * The page count kept for the same chapter under the same settings (as PageState.isSamePage compares them), or 0.
	 */
	public int findPaging(PageState state)
	{
		// One argument per placeholder in the selection below, in the same order; booleans become
		// "1" or "0" as savePaging stores them.
		String[] args = {String.valueOf(state.chapterIndex), String.valueOf(state.pageIndex), state.chapterPath,
				String.valueOf(state.startOffset), String.valueOf(state.endOffset), String.valueOf(state.columns),
				String.valueOf(state.imageWidth), String.valueOf(state.rotation), String.valueOf(state.scale),
				state.flipped ? "1" : "0", state.selected ? "1" : "0"};
		try(Cursor cursor = getReadableDatabase().query("pagings", new String[]{"pageCount"}, "bookCode = ? AND chapterIndex = ? "
				+ "AND chapterPath = ? AND startOffset = ? AND endOffset = ? AND columns = ? AND imageWidth = ? AND rotation = ? "
				+ "AND scale = ? AND flipped = ? AND selected = ?", args, null, null, "id DESC"))
		{
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
	}

	public void deleteBook(int bookCode)
	{
		// Only the books row goes; bookmarks, highlights, pagings and settings need their own
		// delete calls.
		deleteRows(BOOKS, bookCode);
	}

	public void deleteBookmarks(int bookCode)
	{
		deleteRows("bookmarks", bookCode);
	}

	public void deleteHighlights(int bookCode)
	{
		deleteRows("highlights", bookCode);
	}

	public void deletePagings(int bookCode)
	{
		deleteRows("pagings", bookCode);
	}

	public void deleteSettings(int bookCode)
	{
		deleteRows("settings", bookCode);
	}

	private void deleteRows(String table, int bookCode)
	{
		getWritableDatabase().delete(table, "bookCode = ?", new String[]{String.valueOf(bookCode)});
	}

	/**
	 * Keeps the books whose field (0 author, 1 subject, 2 publisher) holds the value as one of its
	 * parts, split the way the shelf's filter list splits them ("&" for authors and publishers,
	 * "," for subjects). An empty value keeps the books without that field.
	 */
	private ArrayList<BookEntry> filterBooks(ArrayList<BookEntry> books, int field, String value)
	{
		ArrayList<BookEntry> result = new ArrayList<>();
		for(BookEntry book : books)
		{
			// The texts are never null here because queryBooks turns NULL columns into "".
			String text = field == 0 ? book.author : field == 1 ? book.subject : book.publisher;
			boolean matches = text.trim().isEmpty();
			if(!value.isEmpty())
			{
				matches = false;
				// Example: author "Anna Berg & Ben Cole" with value "Ben Cole" splits at "&" into
				// "Anna Berg " and " Ben Cole", and the trimmed second part matches. Subjects
				// split at "," instead.
				for(String part : text.split(field == 1 ? "," : "&"))
				{
					matches |= part.trim().equals(value);
				}
			}
			if(matches)
			{
				result.add(book);
			}
		}
		return result;
	}

	private ArrayList<BookEntry> queryBooks(String selection, String[] args, int sort)
	{
		// A sort index outside 0 to 3 falls back to date, newest first.
		String order = sort >= 0 && sort < SORT_ORDERS.length ? SORT_ORDERS[sort] : SORT_ORDERS[3];
		ArrayList<BookEntry> books = new ArrayList<>();
		try(Cursor cursor = getReadableDatabase().query(BOOKS, null, selection, args, null, null, order))
		{
			while(cursor.moveToNext())
			{
				BookEntry book = new BookEntry();
				book.bookCode = cursor.getInt(cursor.getColumnIndexOrThrow("bookCode"));
				book.filePath = text(cursor, "filePath");
				book.fileName = text(cursor, "fileName");
				book.title = text(cursor, "title");
				book.author = text(cursor, "author");
				book.publisher = text(cursor, "publisher");
				book.subject = text(cursor, "subject");
				book.date = text(cursor, "date");
				book.lastLocation = text(cursor, "lastLocation");
				book.progress = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
				book.paginated = cursor.getInt(cursor.getColumnIndexOrThrow("paginated")) != 0;
				book.currentPage = cursor.getInt(cursor.getColumnIndexOrThrow("currentPage"));
				book.pageCount = cursor.getInt(cursor.getColumnIndexOrThrow("pageCount"));
				books.add(book);
			}
		}
		return books;
	}

	private static String text(Cursor cursor, String column)
	{
		String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
		// NULL columns read as "" so callers can call isEmpty or split without checks.
		return value == null ? "" : value;
	}

	private ArrayList<String> distinctValues(String column)
	{
		ArrayList<String> values = new ArrayList<>();
		// Distinct values sorted by the column itself; the "<> ''" test also drops NULL, since a
		// comparison with NULL is never true in SQL.
		try(Cursor cursor = getReadableDatabase().query(true, BOOKS, new String[]{column}, column + " <> ''", null, null, null, column, null))
		{
			while(cursor.moveToNext())
			{
				values.add(cursor.getString(0));
			}
		}
		return values;
	}
}
