/*
 * Keeps the set of known publisher names in the publishers table and searches it. addPublisher
 * skips null or blank names and lets the table's UNIQUE constraint drop repeats. queryPublishers
 * returns the names that contain a search string.
 */
package de.brivivex.epubtool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PublisherDataSource {

    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private String[] publisherColumns =
            {DatabaseHelper.PUBLISHER_COLUMNS[0], DatabaseHelper.PUBLISHER_COLUMNS[1]};

    public PublisherDataSource(Context context) {
        helper = DatabaseHelper.getInstance(context);
        this.open();
    }

    public void open() {
        this.database = helper.getWritableDatabase();
    }

    public void addPublisher(String publisher) {
        Log.d("DataSourcePublishers", "addPublisher:" + publisher);
        // Blank means empty after trimming. The stored value itself is not trimmed, so ' X' and
        // 'X' become separate rows.
        if (publisher == null || publisher.trim().length() == 0) return;
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.PUBLISHER_COLUMNS[1], publisher);

        try {
            // A repeated name breaks the UNIQUE constraint, and the exception is ignored, so the
            // stored row stays unchanged.
            db.insertOrThrow(DatabaseHelper.TBL_PUBLISHERS, null, values);
        } catch (SQLException e) {
            // ignore (duplicate entries)
        }
    }

    /**
     * A null input lists every publisher; otherwise the trimmed input is matched as a substring.
     * Returns a cursor on its first row, which the caller must close, or null when there are no
     * rows or the query fails.
     */
    public Cursor queryPublishers(String userstring) {
        // return a cursor with the id aliased as _id
        String queryStr = "SELECT " + DatabaseHelper.PUBLISHER_COLUMNS[0] + " AS _id, " + DatabaseHelper.PUBLISHER_COLUMNS[1] +
                " FROM " + DatabaseHelper.TBL_PUBLISHERS;

        String whereParameters = null;
        if (userstring != null) {
            whereParameters = "%" + userstring.trim() + "%";
            queryStr += " WHERE " + DatabaseHelper.PUBLISHER_COLUMNS[1] + " LIKE ?";
        }
        String[] parameters = whereParameters == null ? null : new String[]{whereParameters};
        try {
            Cursor cursor = database.rawQuery(queryStr, parameters);
            if (cursor != null) {
                Log.i("DataSourcePublishers", "result:" + cursor.getCount() + " rows for:" + whereParameters);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor;
                }
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e("DataSourcePublishers", e.toString());
        }
        return null;
    }
}
