/*
 * Keeps the set of known subjects in the subjects table and searches it. addSubject inserts a
 * subject and lets the table's UNIQUE constraint drop repeats. querySubjects returns the subjects
 * that contain a search string, as a cursor with an _id column.
 */
package de.brivivex.epubtool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SubjectDataSource {

    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private String[] subjectColumns =
            {DatabaseHelper.SUBJECT_COLUMNS[0], DatabaseHelper.SUBJECT_COLUMNS[1]};

    public SubjectDataSource(Context context) {
        helper = DatabaseHelper.getInstance(context);
        this.open();
    }

    public void open() {
        this.database = helper.getWritableDatabase();
    }

    /**
     * Unlike addPublisher and addSeries, there is no null or blank check here, so every value
     * reaches the insert. A repeat of a stored subject fails the UNIQUE constraint, and the
     * exception is ignored.
     */
    public void addSubject(String subject) {
        Log.d("DataSourceSubjets", "addSubject:" + subject);
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.SUBJECT_COLUMNS[1], subject);

        try {
            db.insertOrThrow(DatabaseHelper.TBL_SUBJECTS, null, values);
        } catch (SQLException e) {
            // ignore (duplicate entry)
        }
    }

    /**
     * A null input lists every subject; otherwise the trimmed input is matched as a substring.
     * Returns a cursor on its first row, which the caller must close, or null when there are no
     * rows or the query fails.
     */
    public Cursor querySubjects(String userstring) {
        // return a cursor with the id aliased as _id
        String queryStr = "SELECT " + DatabaseHelper.SUBJECT_COLUMNS[0] + " AS _id, " + DatabaseHelper.SUBJECT_COLUMNS[1] +
                " FROM " + DatabaseHelper.TBL_SUBJECTS;

        String whereParameters = null;
        if (userstring != null) {
            whereParameters = "%" + userstring.trim() + "%";
            queryStr += " WHERE " + DatabaseHelper.SUBJECT_COLUMNS[1] + " LIKE ?";
        }
        String[] parameters = whereParameters == null ? null : new String[]{whereParameters};
        try {
            Cursor cursor = database.rawQuery(queryStr, parameters);
            if (cursor != null) {
                Log.i("DataSourceSubjets", "result:" + cursor.getCount() + " rows for:" + whereParameters);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor;
                }
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e("DataSourceSubjets", e.toString());
        }
        return null;
    }
}
