/*
 * Creates and versions the SQLite file that holds the LINKS table, with an autoincrement integer
 * id, a required url and optional post id and state text. When the stored version differs from
 * DATABASE_VERSION, the table is dropped and rebuilt, so all stored rows are lost.
 */
package com.fentevia.lockscreen.app.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LinksDB extends SQLiteOpenHelper {

	/**
	 * These names are shared with DAO, which builds its queries and column list from them.
	 */
	public static final String TABLE_LINKS = "LINKS";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_POST_ID = "post_id";
    public static final String COLUMN_STATE = "state";

	private static final String DATABASE_NAME = "links.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes LINKS.
	 */
	private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_LINKS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_URL
            + " text not null, " + COLUMN_POST_ID
			+ " text, "+ COLUMN_STATE
            + " text"+");";

	public LinksDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(LinksDB.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINKS);
		onCreate(db);
	}
}
