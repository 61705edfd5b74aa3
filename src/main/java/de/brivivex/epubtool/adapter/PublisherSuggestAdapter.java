/*
 * Supplies autocomplete suggestions of publisher names from PublisherDataSource and bolds the
 * matched substring. runQueryOnBackgroundThread stores the typed constraint in currentFilter and
 * runs queryPublishers. bindView uses currentFilter to build the highlighted text of each row, and
 * convertToString returns the publisher column as the text put into the field.
 */
package de.brivivex.epubtool.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.db.PublisherDataSource;

import org.apache.commons.lang3.StringUtils;

public class PublisherSuggestAdapter extends CursorAdapter implements AdapterView.OnItemClickListener
{
	private PublisherDataSource dataSource;
	private Context context;
	/**
	 * Holds the last non-empty constraint. Empty input keeps the previous filter.
	 */
	private String currentFilter;

	public PublisherSuggestAdapter(PublisherDataSource dataSource, Context context)
	{
		super(context, null);
		this.context = context;
		this.dataSource = dataSource;
	}

	public String getPublisher(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndexOrThrow("publisher"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView tv = (TextView) view.findViewById(R.id.customspinnerTextView1);
		String currentName = cursor.getString(cursor.getColumnIndexOrThrow("publisher"));
		// This is -1 while currentFilter is still null or does not occur, and the row then shows
		// the plain name.
		int i = StringUtils.indexOfIgnoreCase(currentName, currentFilter);
		if (i >= 0) {
			// bold the part of the publisher that matches the typed filter
			String highlightedName = "";
			if (i > 0)
				highlightedName += currentName.substring(0, i);
			// Uses the matched characters of the publisher itself. For example, "Random House"
			// with filter "house" gives i = 7 and "Random <b>House</b>".
			highlightedName += "<b>" + currentName.substring(i, currentFilter.length() + i) + "</b>";
			// The remaining tail is added only if the match ends before the last character.
			if (currentFilter.length() + i < currentName.length())
				highlightedName += currentName.substring(i + currentFilter.length());
			tv.setText(Html.fromHtml(highlightedName));
		} else {
			tv.setText(currentName);
		}
	}

	@Override
	public CharSequence convertToString(Cursor cursor)
	{
		return getPublisher(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.custom_spinner, parent, false);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int itemPosition, long id)
	{
		Cursor c = (Cursor) parent.getItemAtPosition(itemPosition);
		c.getInt(c.getColumnIndexOrThrow("publisher"));
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint)
	{
		// Look up publishers for the typed text.
		Cursor cursor = null;
		// A set FilterQueryProvider is used instead of the data source, and currentFilter is then
		// left unchanged.
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			if (constraint != null && constraint.length() > 0){
				currentFilter = constraint.toString();;
			}
			// A null constraint is sent to queryPublishers as the literal "@@@@".
			String query = (constraint != null) ? constraint.toString() : "@@@@";
			cursor = dataSource.queryPublishers(query);
		}
		return cursor;
	}
}
