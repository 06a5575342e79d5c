/*
 * Keeps the notes in one SQLite table behind a small adapter. A caller builds it with a Context,
 * calls open() before any query or write, since mDb is only set there, and calls close() when
 * done; DatabaseHelper creates the table the first time the file is opened. Reads hand back
 * Cursors for the caller to close, and the three partial updates share update(), which matches one
 * row by _id.
 */
package com.jo.jopad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite store of the notes: one row a note, with its tile number (1..4), colour and font size.
 */
public class NotesDbAdapter {
    private static final String TAG = "JoPad";
    private static final String DATABASE_NAME = "jopad.db";
    private static final String DATABASE_TABLE = "notes";
    private static final int DATABASE_VERSION = 1;
    /**
     * Every data column is NOT NULL with no default, so an insert must set all five; a null title
     * or body makes insert fail and return -1.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, body TEXT NOT NULL,"
            + " tile INTEGER NOT NULL, color INTEGER NOT NULL, font_size REAL NOT NULL)";
    private static final String[] COLUMNS = { "_id", "title", "body", "tile", "color", "font_size" };
    private static final String WHERE_ID = "_id = ?";

    private final Context mCtx;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This only logs, so raising DATABASE_VERSION leaves an existing table exactly as it
            // is.
            Log.w(TAG, "No upgrade from version " + oldVersion + " to " + newVersion);
        }
    }

    public NotesDbAdapter(Context ctx) {
        mCtx = ctx;
    }

    public NotesDbAdapter open() {
        mDbHelper = new DatabaseHelper(mCtx);
        // On the first call this creates the database file and runs onCreate.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /** Every note, in tile order. */
    public Cursor fetchAllNotes() {
        // Sorting by tile then _id puts tiles 1 to 4 in order, and keeps rows that share a tile in
        // insertion order.
        return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, "tile, _id");
    }

    /** The note with the given row id, with the cursor already on its row. */
    public Cursor fetchNote(long rowId) {
        Cursor cursor = mDb.query(DATABASE_TABLE, COLUMNS, WHERE_ID,
                new String[] { String.valueOf(rowId) }, null, null, null);
        // With no row of that id the cursor is empty, moveToFirst returns false and column reads
        // fail, so callers must pass an existing id.
        cursor.moveToFirst();
        return cursor;
    }

    /** Returns the new row id, or -1 on failure. */
    public long createNote(String title, String body, int tile, int color, float fontSize) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        values.put("tile", tile);
        values.put("color", color);
        values.put("font_size", fontSize);
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public boolean updateNote(long rowId, String title, String body) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        return update(rowId, values);
    }

    public boolean updateNoteColor(long rowId, int color) {
        ContentValues values = new ContentValues();
        values.put("color", color);
        return update(rowId, values);
    }

    public boolean updateNoteFontSize(long rowId, float fontSize) {
        ContentValues values = new ContentValues();
        values.put("font_size", fontSize);
        return update(rowId, values);
    }

    /**
     * update returns the number of rows changed, so an unknown rowId gives false; columns not in
     * values, such as tile, keep their old contents.
     */
    private boolean update(long rowId, ContentValues values) {
        return mDb.update(DATABASE_TABLE, values, WHERE_ID,
                new String[] { String.valueOf(rowId) }) > 0;
    }
}
