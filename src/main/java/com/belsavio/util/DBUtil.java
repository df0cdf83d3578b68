/*
 * Stores username/password pairs in a user table inside one SQLite file at a fixed path. Each
 * public method opens the file through createOrOpenDatabase, which also creates the table if it is
 * absent. It then runs one statement on the static sld handle and closes it. Most methods catch
 * errors, print them and report a null, false or partial result instead of throwing.
 */
package com.belsavio.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {

	/**
	 * A single handle shared by all methods and reassigned on every open, so one caller's open
	 * replaces a handle another caller may still be using.
	 */
	static SQLiteDatabase sld;

	// creating or opening database
	public static void createOrOpenDatabase() throws Exception {
		String path = "/data/data/com.belsavio/dbkey";
		// CREATE_IF_NECESSARY makes the file on first use, and "if not exists" lets the table
		// statement below run on every open.
		sld = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		String sql0 = "create table if not exists user(username varchar2(20),password varchar2(20))";
		sld.execSQL(sql0);
	}

	// closing database
	public static void closeDatabase() throws Exception {
		try {
			// Close failures are printed and swallowed here, so callers do not see them through
			// the declared throws.
			sld.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// search one record in table user
	public static List<String> searchuser(String username) {
		List<String> list = new ArrayList<String>();
		try {
			createOrOpenDatabase();
			String sql = "select * from user where username=?";
			Cursor cur = sld.rawQuery(sql,
					new String[] { String.valueOf(username) });
			while (cur.moveToNext()) {
				// Each row adds two entries, username then password, so the list is flat pairs:
				// two matching rows give four strings.
				list.add(cur.getString(0));
				list.add(cur.getString(1));
			}
			cur.close();
			closeDatabase();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike searchalluser, a failure here returns null rather than the list built so far.
		return null;
	}

	//search whole users in table user.
	public static List<String> searchalluser() {
		List<String> list = new ArrayList<String>();
		try {
			createOrOpenDatabase();
			String sql = "select * from user";
			Cursor cur = sld.rawQuery(sql, new String[] {});
			while (cur.moveToNext()) {
				list.add(cur.getString(0));
				list.add(cur.getString(1));
			}
			cur.close();
			closeDatabase();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// including insert, modify and delete oprations on table.
	public static boolean updatetable(String sql) {
		// Runs any caller-built SQL with no bound values; true only means execSQL did not throw.
		try {
			DBUtil.createOrOpenDatabase();
			sld.execSQL(sql);
			DBUtil.closeDatabase();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// same as updatetable(String), with values bound to the '?' placeholders
	public static boolean updatetable(String sql, Object[] bindArgs) {
		try {
			DBUtil.createOrOpenDatabase();
			sld.execSQL(sql, bindArgs);
			DBUtil.closeDatabase();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Drops the table; the next open recreates it empty, because createOrOpenDatabase issues the
	 * create statement each time.
	 */
	public static void droptable() {
		try {
			String sql = "drop table user";
			DBUtil.createOrOpenDatabase();
			sld.execSQL(sql);
			DBUtil.closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
