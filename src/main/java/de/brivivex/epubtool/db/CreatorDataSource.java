/*
 * Stores creators as a name, a role and a file-as form in the shared creators table, and reads
 * them back. saveCreator looks the name up through findCreatorByName. It inserts a row when none
 * exists and otherwise updates the stored row in place when a field differs. queryCreators offers
 * a substring search over names as a cursor. All writes and lookups go through the DatabaseHelper
 * singleton, and the constructor opens the writable database that the search uses.
 */
package de.brivivex.epubtool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.brivivex.epubtool.metadata.DcCreator;

public class CreatorDataSource {

    private Context context;
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    /**
     * Projection for findCreatorByName, in the order id, name, role, file-as.
     */
    private String[] creatorColumns =
            {DatabaseHelper.CREATOR_COLUMNS[0], DatabaseHelper.CREATOR_COLUMNS[1],
                    DatabaseHelper.CREATOR_COLUMNS[2], DatabaseHelper.CREATOR_COLUMNS[3]};

    public CreatorDataSource(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
        this.open();
    }

    /**
     * Inserts without an id, so the table assigns one. A name already present breaks the UNIQUE
     * constraint on name, and the SQLException is swallowed, so the existing row stays as it was.
     */
    private void insertCreator(CreatorRecord entry) {
        Log.d("DataSourceCreators", "add:" + entry.toString());
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.CREATOR_COLUMNS[1], entry.getName());
        values.put(DatabaseHelper.CREATOR_COLUMNS[2], entry.getRole());
        values.put(DatabaseHelper.CREATOR_COLUMNS[3], entry.getFileAs());

        try {
            db.insertOrThrow(DatabaseHelper.TBL_CREATORS, null, values);
        } catch (SQLException e) {
            // ignore (duplicate entries)
        }
    }

    private void insertCreatorInfo(DcCreator creator) {
        insertCreator(new CreatorRecord(creator));
    }

    /**
     * Matches any name that contains the trimmed input; for example ' ann ' becomes '%ann%'. A
     * null input lists every creator. Returns a cursor already on its first row, which the caller
     * must close, or null when nothing matches or the query fails.
     */
    public Cursor queryCreators(String userstring) {
        // return a cursor with the id aliased as _id
        String queryStr = "SELECT " + DatabaseHelper.CREATOR_COLUMNS[0] + " AS _id, " + DatabaseHelper.CREATOR_COLUMNS[1] + ", "
                + DatabaseHelper.CREATOR_COLUMNS[2] + ", " + DatabaseHelper.CREATOR_COLUMNS[3] +
                " FROM " + DatabaseHelper.TBL_CREATORS;

        String whereParameters = null;
        if (userstring != null) {
            whereParameters = "%" + userstring.trim() + "%";
            queryStr += " WHERE " + DatabaseHelper.CREATOR_COLUMNS[1] + " LIKE ?";
        }
        String[] parameters = whereParameters == null ? null : new String[]{whereParameters};
        try {
            Cursor cursor = database.rawQuery(queryStr, parameters);
            if (cursor != null) {
                Log.i("DataSourceCreators", "result:" + cursor.getCount() + " rows for:" + whereParameters);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor;
                }
                // An empty result is closed here, because the caller gets null and never sees the
                // cursor.
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e("DataSourceCreators", e.toString());
        }
        return null;
    }

    public void open() {
        this.database = helper.getWritableDatabase();
    }

    public void saveCreator(DcCreator creator) {
        Log.d("DataSourceCreators", "add:" + creator.toString());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The lookup is by exact name, and name is unique in the table, so at most one row can
        // match.
        CreatorRecord entry = findCreatorByName(creator.name);
        if (entry == null) {
            insertCreatorInfo(creator); // name doesn't exist, we have to insert
        } else {
            // Writes only when a stored field differs. For example, the same name stored with role
            // 'aut' and saved with role 'edt' updates that row, found by its id.
            if (!entry.getName().equals(creator.name) || !entry.getRole().equals(creator.role)
                || !entry.getFileAs().equals(creator.fileAs)) {
                ContentValues values = new ContentValues();
                values.put(DatabaseHelper.CREATOR_COLUMNS[1], creator.name);
                values.put(DatabaseHelper.CREATOR_COLUMNS[2], creator.role);
                values.put(DatabaseHelper.CREATOR_COLUMNS[3], creator.fileAs);
                db.update(DatabaseHelper.TBL_CREATORS, values, "id = ?", new String[]{String.valueOf(entry.getId())});
            }
        }
    }

    /**
     * Returns the matching row as a CreatorRecord with its id, or null when the name isn't stored.
     */
    public CreatorRecord findCreatorByName(String name) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String where = DatabaseHelper.CREATOR_COLUMNS[1] + " = ?";
        String[] parameters = new String[]{name};
        CreatorRecord result = null;

        Cursor cursor = db.query(DatabaseHelper.TBL_CREATORS, creatorColumns,
                where, parameters, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new CreatorRecord(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.CREATOR_COLUMNS[0])),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.CREATOR_COLUMNS[1])),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.CREATOR_COLUMNS[2])),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.CREATOR_COLUMNS[3])));
            }
        }
        cursor.close();
        return result;
    }
}
