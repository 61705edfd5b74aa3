/*
 * Supplies autocomplete suggestions of creator names from CreatorDataSource and bolds the part
 * that matches the typed text. Filtering calls runQueryOnBackgroundThread, which records the
 * constraint in currentFilter and queries the data source. bindView reads currentFilter to
 * highlight each row, and convertToString puts the chosen name into the text field.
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
import de.brivivex.epubtool.db.CreatorDataSource;

import org.apache.commons.lang3.StringUtils;

public class CreatorSuggestionAdapter extends CursorAdapter implements AdapterView.OnItemClickListener
{

	private CreatorDataSource dataSource;
	private Context context;
    /**
     * Last non-empty constraint. An empty constraint leaves the previous value in place.
     */
    private String currentFilter;

	public CreatorSuggestionAdapter(CreatorDataSource dataSource, Context context)
	{
		// Starts without a cursor. The filter supplies one once text is typed.
		super(context, null);
		this.context = context;
		this.dataSource = dataSource;
	}

	public String getName(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndexOrThrow("name"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView tv = (TextView) view.findViewById(R.id.customspinnerTextView1);
		String currentName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		// StringUtils.indexOfIgnoreCase returns -1 when either argument is null, so rows show
		// plain text until a filter has been set.
		int i = StringUtils.indexOfIgnoreCase(currentName, currentFilter);
		if (i >= 0) {
			// bold the part of the name that matches the typed filter
			String highlightedName = "";
			if (i > 0)
				highlightedName += currentName.substring(0, i);
			// The bold part is cut from the name, not the filter, so its own case is kept. For
			// example, name "Thomas Mann" and filter "mann" give i = 7 and "Thomas <b>Mann</b>".
			highlightedName += "<b>" + currentName.substring(i, currentFilter.length() + i) + "</b>";
			// The tail is appended only when the match does not reach the end of the name.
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
		return getName(cursor);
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
		c.getInt(c.getColumnIndexOrThrow("name"));
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint)
	{
        // Look up creator names for the typed text.
        Cursor cursor = null;
        // A FilterQueryProvider, when set, takes over the lookup, and currentFilter is not updated
        // in that case.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
			if (constraint != null && constraint.length() > 0){
				currentFilter = constraint.toString();;
			}
            // A null constraint is replaced by the fixed string "@@@@" before it reaches
            // queryCreators.
            String query = (constraint != null) ? constraint.toString() : "@@@@";
            cursor = dataSource.queryCreators(query);
        }
        return cursor;
	}
}
