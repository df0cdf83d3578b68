package com.belsavio.janitor.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the users that each lock of each master card knows, in the "lock_user" table.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "lock_user.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. The table has no key or unique
		// constraint, so duplicate rows are accepted.
		db.execSQL("create table lock_user(mcardid text, lockid text, uname text, ukey text,"
				+ " uphone text, uremark text, nfctype integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
