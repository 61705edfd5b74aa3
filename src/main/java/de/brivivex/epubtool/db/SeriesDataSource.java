/*
 * Keeps the set of known series names in the series table and searches it. addSeries skips null or
 * blank names and lets the table's UNIQUE constraint drop repeats. querySeries returns the rows
 * whose name contains a search string.
 */
package de.brivivex.epubtool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SeriesDataSource {

    private SQLiteDatabase database;
    private DatabaseHelper helper;
    /**
     * These literal column names must match the ones in DatabaseHelper.CREATE_SERIES.
     */
    private String[] seriesColumns = {"id", "serie"};

    public SeriesDataSource(Context context) {
        helper = DatabaseHelper.getInstance(context);
        this.open();
    }

    public void open() {
        this.database = helper.getWritableDatabase();
    }

    public void addSeries(String series) {
        Log.d("DataSourceSeries", "addSubject:" + series);
        // Blank means empty after trimming, but the name is stored untrimmed.
        if (series == null || series.trim().length() == 0) return;
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("serie", series);

        try {
            db.insertOrThrow(DatabaseHelper.TBL_SERIES, null, values);
        } catch (SQLException e) {
            // ignore (duplicate entry)
        }
    }

    /**
     * A null input lists all series; otherwise the trimmed input is matched anywhere in the name.
     * Returns a cursor on its first row, which the caller closes, or null when there are no rows
     * or the query fails.
     */
    public Cursor querySeries(String userstring) {
        // return a cursor with the id aliased as _id
        String queryStr = "SELECT id AS _id, serie" +
                " FROM " + DatabaseHelper.TBL_SERIES;

        String whereParameters = null;
        if (userstring != null) {
            whereParameters = "%" + userstring.trim() + "%";
            queryStr += " WHERE serie LIKE ?";
        }
        String[] parameters = whereParameters == null ? null : new String[]{whereParameters};
        try {
            Cursor cursor = database.rawQuery(queryStr, parameters);
            if (cursor != null) {
                Log.i("DataSourceSeries", "result:" + cursor.getCount() + " rows for:" + whereParameters);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor;
                }
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e("DataSourceSeries", e.toString());
        }
        return null;
    }
}
