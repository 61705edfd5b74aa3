/*
 * Owns the app's SQLite database of lookup tables for subjects, publishers, creators and series.
 * Each table has an autoincrement id and one text column kept unique. getInstance hands the same
 * helper to every data source. onCreate builds all four tables for a new database, and onUpgrade
 * creates only the tables that the stored version lacks.
 */
package de.brivivex.epubtool.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.brivivex.epubtool.util.PathUtils;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

    public final static String TBL_SUBJECTS = "subjects";
    public final static String TBL_PUBLISHERS = "publishers";
    public final static String TBL_CREATORS = "creators";
    public final static String TBL_SERIES = "series";

    public final static String[] SUBJECT_COLUMNS = {"id", "subject"};
    public final static String[] PUBLISHER_COLUMNS = {"id", "publisher"};
    public final static String[] CREATOR_COLUMNS = {"id", "name", "role", "fileAs"};

    /**
     * The single shared helper. getInstance is synchronized, so two threads can't create two
     * helpers.
     */
    private static DatabaseHelper instance;
    private static String DB_NAME = "ePubTool.db";

    /**
     * These UNIQUE constraints make the data sources' insertOrThrow calls fail on a value that is
     * already stored.
     */
    String CREATE_SUBJECTS = "CREATE TABLE " + TBL_SUBJECTS + " ( " +
            SUBJECT_COLUMNS[0] + " integer PRIMARY KEY autoincrement, " +
            SUBJECT_COLUMNS[1] + " TEXT, " +
            "UNIQUE (" + SUBJECT_COLUMNS[1] + "));";

    String CREATE_PUBLISHERS = "CREATE TABLE " + TBL_PUBLISHERS + " ( " +
            PUBLISHER_COLUMNS[0] + " integer PRIMARY KEY autoincrement, " +
            PUBLISHER_COLUMNS[1] + " TEXT, " +
            "UNIQUE (" + PUBLISHER_COLUMNS[1] + "));";

    String CREATE_SERIES = "CREATE TABLE " + TBL_SERIES + " ( " +
            "id integer PRIMARY KEY autoincrement, " +
            "serie TEXT, " +
            "UNIQUE (serie));";

    String CREATE_CREATORS = "CREATE TABLE " + TBL_CREATORS + " ( " +
            CREATOR_COLUMNS[0] + " integer PRIMARY KEY autoincrement, " +
            CREATOR_COLUMNS[1] + " TEXT, " +
            CREATOR_COLUMNS[2] + " VARCHAR(3), " +
            CREATOR_COLUMNS[3] + " TEXT, " +
            "UNIQUE (" + CREATOR_COLUMNS[1] + "));";

    private DatabaseHelper(Context context) {
        // The database file sits under the directory from PathUtils.getBasePath. Version 4:
        // opening a database stored at a lower version runs onUpgrade.
        super(context, PathUtils.getBasePath(context) + File.separator + DB_NAME, null, 4);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if(instance == null) {
            // The helper lives as long as the app, so it holds the application context and keeps
            // no activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SUBJECTS);
        db.execSQL(CREATE_PUBLISHERS);
        db.execSQL(CREATE_CREATORS);
        db.execSQL(CREATE_SERIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // apply every step between the old and the new version
        if(oldVersion < 2 && newVersion >= 2) {
            db.execSQL(CREATE_PUBLISHERS);
        }
        // Steps are cumulative. For example, upgrading from version 2 to version 4 skips the
        // publishers step, then creates creators and then series.
        if(oldVersion < 3 && newVersion >= 3) {
            db.execSQL(CREATE_CREATORS);
        }
        if(oldVersion < 4 && newVersion >= 4) {
            db.execSQL(CREATE_SERIES);
        }
    }
}
