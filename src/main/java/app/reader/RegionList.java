/*
 * Builds a list of page regions from text whose records are separated by "###". Each record holds
 * left, top, right and bottom values between named markers. The coordinates of each record are
 * scaled through the BookView, given a page index and reduced to a position within that page. The
 * rules for this depend on the book's right-to-left mode and its full screen paging. Records that
 * fail to parse or fall on a negative page are dropped.
 */
package app.reader;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

class RegionList {
	boolean rightToLeft = false;
	ArrayList regions;
	BookView book;

	public RegionList(BookView b) {
		regions = new ArrayList();
		book = b;
	}

	public RegionList(String jsonString, BookView b, boolean rtol) {
		book = b;
		regions = new ArrayList();
		rightToLeft = rtol;

		final String delimiter = "###";
		String[] parts = jsonString.split(delimiter);

		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == null || parts[i].length() == 0)
				continue;
			PageRegion tmp = null;
			// A record that lacks a marker or holds a bad number throws here and is skipped, so
			// one bad record does not stop the rest.
			try {
				tmp = parseRegion(parts[i], rtol);
			} catch (IndexOutOfBoundsException | NumberFormatException e) {
			}
			if (tmp != null)
				add(tmp);
		}
	}

	private String substringBetween( String record, String startText, String endText )
	{
		String text;
		if ( record == null || record.length() == 0 || startText == null || startText.length() == 0
			 || endText == null || endText.length() == 0 )
			return null;

		int startIndex = record.indexOf( startText );
		int endIndex = record.indexOf( endText );
		// Both markers are found by their first occurrence; if the end marker is absent, endIndex
		// is -1 and substring throws IndexOutOfBoundsException.
		text = record.substring( startIndex + startText.length(), endIndex );
		return text;
	}

	/**
	 * Gives a non-negative remainder: wrapIndex(-50, 400) gives 350 and wrapIndex(450, 400) gives
	 * 50.
	 */
	public int wrapIndex(int index, int pageCount) {
		int position = (int) index % pageCount;
		if (position < 0)
			position += pageCount;
		return position;
	}

	int parseNumber(String text)
	{
		return book.parseIntValue( text );
	}
	
	public PageRegion getRegion(int index) {
		// Returns null for an empty list or for an index at or past the end.
		if (regions.size() == 0 || index >= regions.size())
			return null;
		return (PageRegion) regions.get(index);
	}

	PageRegion parseRegion(String line, boolean rtol) {
		// Records shorter than 20 characters or containing "undefine" give null.
		if (line.isEmpty() || line == null || line.length() < 20
				|| line.contains("undefine"))
			return null;

		PageRegion rect = new PageRegion();

		String rawLeft, rawRight;
		/* left */
		rawLeft = substringBetween(line, "left=", "&top");
		// In right-to-left mode without full screen paging, the left value goes into right, and
		// below the right value goes into left.
		if (!book.isRtlMode()) {
			rect.left = parseNumber( rawLeft );
			rect.left = book.toPageOffset(rect.left);
		} else {
			if (book.isFullScreenPaging()) {
				rect.left = parseNumber( rawLeft );
				rect.left = book.toPageOffset(rect.left);
			} else {
				rect.right = parseNumber( rawLeft );
				rect.right = book.toPageOffset(rect.right);	
			}
		}
		/* top */
		rect.top = parseNumber(substringBetween(line, "top=", "&right"));
		rect.top = book.scaleToDpf(rect.top);
		/*right */
		rawRight = substringBetween(line, "right=", "&bottom");
		if (!book.isRtlMode()) {
			rect.right = parseNumber( rawRight );
			rect.right = book.toPageOffset(rect.right);
		} else {
			if (book.isFullScreenPaging()) {
				rect.right = parseNumber( rawRight );
				rect.right = book.toPageOffset(rect.right);
			} else {
				rect.left = parseNumber( rawRight );
				rect.left = book.toPageOffset(rect.left);
			}
		}
		/*bottom */
		rect.bottom = parseNumber(substringBetween(line, "bottom=", "&end"));
		rect.bottom = book.scaleToDpf(rect.bottom);

		double rectWidth = book.pageWidth;
		double rectHeight = book.heightFactor;
		book.scaleToDpf(rectHeight);

		if (!book.isRtlMode() ) {
				// The left-to-right page index is the whole number of page widths in left; with a
				// scaled page width of 1000, left 2350 gives page 2 and left 350.
				rect.pageIndex = (int) (rect.left / book.toPageOffset(rectWidth));
				rect.left = rect.left % book.toPageOffset(rectWidth);
				rect.right = rect.right % book.toPageOffset(rectWidth);
		} else {
			if (book.isFullScreenPaging()) {
				rect.pageIndex = (int) (rect.top / book.scaleToDpf(rectHeight));
				rect.top = rect.top % book.scaleToDpf(rectHeight);
				// Full screen paging in right-to-left mode takes the page from the vertical
				// position and widens the region by 30 above and 70 below.
				rect.top = rect.top - 30;
				rect.bottom = rect.bottom
						% book.scaleToDpf(rectHeight);
				rect.bottom = rect.bottom + 70;
			} else {
				rectWidth = rectWidth * book.getDPF();
				// With a width of 400, left 900 gives ceil(2.25) - 1, so page 2, and left wraps to
				// 100.
				rect.pageIndex = (int) Math.abs(Math.ceil(rect.left / rectWidth) - 1);
				log("rect.left " + rect.left + " operand " + rectWidth + " pageIndex "
						+ rect.pageIndex);
				rect.left = wrapIndex((int) rect.left, (int) rectWidth);
				rect.right = wrapIndex((int) rect.right, (int) rectWidth);
			}
		}
		// On OS version 19 or later, when the book is not in right-to-left mode but the list was
		// built with rtol, both sides shift left by contentOffset.
		if( book.getOSVersion() >= 19 && book.isRtlMode() == false && rtol )
		{
			rect.left -= book.contentOffset;
			rect.right -= book.contentOffset;
		}
		
		if( book.isRtlMode() == false )
		{
			int maxWidth = (int) (book.getWidth() - book.toPageOffset( book.columnGap / 4 ));
			// Right is clamped to maxWidth when it is negative, beyond maxWidth, or left of left.
			if( rect.right < 0 || rect.right > maxWidth || rect.right < rect.left )
			{
				rect.right = maxWidth;
			}
			if( rect.pageIndex < 0 )
			{
				return null;
			}
		}
		
		return rect;
	}

	public void clear() {
		regions.clear();
	}

	public void add(PageRegion segment) {
		regions.add(segment);
	}

	/**
	 * Adds the other list's region objects themselves, not copies of them.
	 */
	public void addAll(RegionList entries) {
		if (entries == null || entries.size() == 0)
			return;
		
		for (int i = 0; i < entries.size(); i++) {
			add(entries.getRegion(i));
		}
	}

	public void removeRegionsOf(ContentPage fs) {
		Iterator i = regions.iterator();
		while (i.hasNext()) {
			PageRegion region = (PageRegion)i.next();
			// Removing through the iterator allows deletion during the walk without a
			// ConcurrentModificationException.
			if (region.segment.matches(fs)) {
				i.remove();
			}
		}		
	}

	public int size() {
		return regions.size();
	}

	/**
	 * Logs at warning level under the EPub tag, unconditionally.
	 */
	public void log(String message)
	{
		Log.w( "EPub", message );
		return;
	}

}
