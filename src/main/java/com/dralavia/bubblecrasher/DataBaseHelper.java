package com.dralavia.bubblecrasher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local high-score table. Every instance opens the same database file; the table name comes
 * from the caller, and SQLite ignores its case, so "Plus" and "plus" reach the same scores.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "scores.db";
	private static final int DATABASE_VERSION = 1;
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_SCORE = "score";

	private final String table;

	public DataBaseHelper(Context context, String table) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.table = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT, "
				+ KEY_SCORE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int getPlayersCount() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
	}

	/**
	 * The lowest stored score, 0 when the table is empty.
	 */
	public long getMinScore() {
		return DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT IFNULL(MIN(" + KEY_SCORE + "), 0) FROM " + table, null);
	}

	/**
	 * The id of a row holding the lowest score, 0 when the table is empty.
	 */
	public int getMinId() {
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT IFNULL((SELECT " + KEY_ID + " FROM " + table + " ORDER BY "
						+ KEY_SCORE + " LIMIT 1), 0)", null);
	}

	public void addPlayer(Players player) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, player.getName());
		values.put(KEY_SCORE, player.getScore());
		getWritableDatabase().insert(table, null, values);
	}

	public void update(Players player) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, player.getName());
		values.put(KEY_SCORE, player.getScore());
		getWritableDatabase().update(table, values, KEY_ID + " = ?",
				new String[] { String.valueOf(player.getID()) });
	}

	/**
	 * The first n stored players, in the table's order.
	 */
	public Players[] getAllContacts(int n) {
		Players[] players = new Players[n];
		Cursor cursor = getReadableDatabase().query(table,
				new String[] { KEY_ID, KEY_NAME, KEY_SCORE }, null, null, null, null, null,
				String.valueOf(n));
		try {
			for (int i = 0; cursor.moveToNext(); i++) {
				players[i] = new Players(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
			}
		} finally {
			cursor.close();
		}
		return players;
	}
}
