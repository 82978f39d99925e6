/*
 * Reads poems from the SQLite file at the given path. Each lookup opens the file read-only and
 * closes the cursor and the database before returning.
 */
package com.telnevex.chuci.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnevex.chuci.mode.Poem;

public class DbManager {
	private final String path;

	public DbManager(String path) {
		this.path = path;
	}

	public Poem getPoemById(int id) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(
				"SELECT title, content FROM poem WHERE _id = ?",
				new String[] { String.valueOf(id) });
		// Stays null when no row has that _id, so callers get null for an unknown id.
		Poem poem = null;
		if (cursor.moveToFirst()) {
			poem = new Poem(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		db.close();
		return poem;
	}
}
