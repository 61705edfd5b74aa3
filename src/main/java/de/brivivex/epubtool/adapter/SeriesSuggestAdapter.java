/*
 * Suggestion adapter for a series field. As text is typed, the adapter's filter calls
 * runQueryOnBackgroundThread, which records the typed text and asks SeriesDataSource for matching
 * rows. CursorAdapter then inflates custom_spinner rows with newView and fills them in bindView,
 * where the recorded text is shown bold inside each series name. When a row is chosen,
 * convertToString puts that row's "serie" column into the field.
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
import de.brivivex.epubtool.db.SeriesDataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * This class will handle our suggestions, and communicate with the database.
 */
public class SeriesSuggestAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {
    /**
     * The last non-empty query that reached the data source. bindView reads it to place the
     * highlight.
     */
    private String query;
    private Context context;
    /**
     * Supplies the cursors for the suggestions.
     */
    private SeriesDataSource dataSource;

    /**
     * Instantiate our adapter.
     */
    public SeriesSuggestAdapter(SeriesDataSource db, Context context) {
        // There is no cursor at construction. Cursors arrive later from runQueryOnBackgroundThread
        // through the adapter's filter.
        super(context, null);
        this.context = context;
        this.dataSource = db;
    }

    /**
     * Returns the series name of the current row of the cursor.
     */
    public String getSeriesName(Cursor cursor){
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "serie"
        // column.
        final int columnIndex = cursor.getColumnIndexOrThrow("serie");
        return cursor.getString(columnIndex);
    }

    /**
     * Binds the suggestion data to the elements in the TextView.
     * Called before auto completion results are posted.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The row layout must contain customspinnerTextView1.
        TextView tv = (TextView) view.findViewById(R.id.customspinnerTextView1);

        final int columnIndex = cursor.getColumnIndexOrThrow("serie");
        final String str = cursor.getString(columnIndex);
        final int pos = StringUtils.indexOfIgnoreCase(str, query);
        // A match at pos is wrapped in bold tags, e.g. "Discworld" with query "world" at pos 4
        // gives "Disc<b>world</b>". pos plus the query length must not exceed the name length.
        if(pos >= 0) {
            String s = (pos > 0 ? str.substring(0, pos) : "") + "<b>" + str.substring(pos, pos+ query.length()) + "</b>" + (query.length()+pos<str.length() ? str.substring(pos+ query.length()) : "");
            // Only matching names are parsed as HTML, and names without a match are set as plain
            // text.
            tv.setText(Html.fromHtml(s));
        } else {
            tv.setText(str);
        }
    }

    /**
     * Returns the text put into the field when a suggestion is chosen.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Reads the same column as bindView, so the inserted text equals the shown name without
        // the bold markup.
        return getSeriesName(cursor);
    }

    /**
     * Inflates a new suggestion row.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){
        // With attachToRoot false, the list attaches the row itself.
        return LayoutInflater.from(context).inflate(R.layout.custom_spinner, parent, false);
    }

    /**
     * Reads the series column of the clicked row; the value is not used.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        final int columnIndex = cursor.getColumnIndexOrThrow("serie");
        cursor.getInt(columnIndex);
    }

    /**
     *Is called by auto-complete in order to run the query in the background thread
     * since it may take a lot of time.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence query) {
        Cursor cursor = null;
        // A FilterQueryProvider set on the adapter takes precedence. In that case this.query is
        // not updated, and highlighting keeps the previous query.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(query);
        } else {
            // A null or empty query leaves the previous highlight query in place.
            if (query != null && query.length() > 0) {
                this.query = query.toString();
            }
            // A null query sends a fixed placeholder string to querySeries instead of null.
            cursor = dataSource.querySeries(query != null ? query.toString() : "@@@@");
        }
        // CursorAdapter's filter passes this cursor to changeCursor, which closes the previous
        // cursor.
        return cursor;
    }
}
