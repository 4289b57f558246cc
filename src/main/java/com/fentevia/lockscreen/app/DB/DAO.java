/*
 * Wraps the LINKS table with insert, state update, lookup, listing, clearing and counting calls on
 * a writable database obtained from the LinksDB helper. open must be called before any other
 * method, since the database field stays null until then; close releases the helper's connection.
 */
package com.fentevia.lockscreen.app.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

public class DAO {
    private SQLiteDatabase database;
    /**
     * The order of these columns fixes the cursor indexes used below: 0 is id, 1 is url, 2 is post
     * id and 3 is state.
     */
    private String[] allColumns = new String[]{LinksDB.COLUMN_ID,
            LinksDB.COLUMN_URL, LinksDB.COLUMN_POST_ID, LinksDB.COLUMN_STATE};
    private LinksDB dbHelper;

    public DAO(Context context) {
        dbHelper = new LinksDB(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void insertImage(LockImage img) {
        ContentValues values = new ContentValues();
        values.put(LinksDB.COLUMN_ID, img.getId());
        values.put(LinksDB.COLUMN_URL, img.getSrc());
        values.put(LinksDB.COLUMN_POST_ID, img.getPost_id());
        values.put(LinksDB.COLUMN_STATE, img.getState());
        database.insert(LinksDB.TABLE_LINKS, null, values);
    }
    public void updateImage(LockImage img) {
        ContentValues values = new ContentValues();
        values.put(LinksDB.COLUMN_STATE, img.getState());
        // Only the state column is written, and rows are matched by url rather than id, so every
        // row sharing that url gets the new state.
        database.update(LinksDB.TABLE_LINKS,values,"url=?",new String[]{String.valueOf(img.getSrc())});
    }

    public String getLink(long id) {
        // Returns column 1 (the url) of the first row whose id matches, or null when none does;
        // the cursor is closed on both paths.
        Cursor cursor = database.query(LinksDB.TABLE_LINKS, allColumns, LinksDB.COLUMN_ID + " = " + id, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            String toReturn = cursor.getString(1);
            cursor.close();
            return toReturn;
        } else {
            if (cursor != null)
                cursor.close();
            return null;
        }
    }

    public LinkedList<LockImage> getAll() {
        LinkedList<LockImage> toRet = new LinkedList<LockImage>();
        Cursor cursor = database.query(LinksDB.TABLE_LINKS, allColumns, null, null, null, null, null);
        // An empty table yields an empty list, never null.
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                LockImage link = new LockImage(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3));
                toRet.add(link);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return toRet;
    }

    public void dropAll() {
        database.delete(LinksDB.TABLE_LINKS,null,null);
    }

    public int counter(){
        // Counts by fetching every row and reading the cursor size.
        Cursor cursor = database.query(LinksDB.TABLE_LINKS, allColumns, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
