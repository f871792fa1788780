/*
 * Keeps the player's level on each board and two bought item counts in two SQLite tables, behind
 * one shared helper obtained through getInstance. Reads go through queryInt, which binds a single
 * argument, takes the first column of the first row and falls back to a default when no row
 * matches. Writes go through replace, so a second write for the same board or item name overwrites
 * its row instead of adding one.
 */
package com.daltavel.mario.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The player's progress (the highest unlocked level of each board) and bought items (bullets and
 * power seconds), kept in SQLite so they survive a restart.
 */
public class DatabaseUtil extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "mario.db";
	private static final int DATABASE_VERSION = 1;
	private static final String ITEM_BUY_BULLET = "buy_bullet";
	private static final String ITEM_BUY_TIME = "buy_time";

	/**
	 * Created lazily; getInstance is synchronized, so two threads calling it at once cannot build
	 * two helpers.
	 */
	private static DatabaseUtil instance;

	private DatabaseUtil(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the static field does
			// not hold an activity alive.
			instance = new DatabaseUtil(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Board is the primary key, so each board has at most one row; replace in updateLevel
		// relies on this to overwrite.
		db.execSQL("CREATE TABLE progress (board INTEGER PRIMARY KEY, level INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE items (name TEXT PRIMARY KEY, amount INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** @return the highest unlocked level of the board; a board never played has level 1 */
	public int getLevel(int board) {
		return queryInt("SELECT level FROM progress WHERE board = ?", String.valueOf(board), 1);
	}

	public void updateLevel(int board, int level) {
		ContentValues values = new ContentValues();
		values.put("board", board);
		values.put("level", level);
		// replace stores exactly what it is given, not the larger value: updateLevel(2, 5) and
		// then updateLevel(2, 3) leaves board 2 at level 3.
		getWritableDatabase().replace("progress", null, values);
	}

	public int getBuyBullet() {
		return getItem(ITEM_BUY_BULLET);
	}

	public void updateBuyBullet(int amount) {
		updateItem(ITEM_BUY_BULLET, amount);
	}

	/** @return the bought power time, in seconds */
	public int getBuyTime() {
		return getItem(ITEM_BUY_TIME);
	}

	public void updateBuyTime(int seconds) {
		updateItem(ITEM_BUY_TIME, seconds);
	}

	private int getItem(String name) {
		// No row yet means nothing bought, so the default is 0.
		return queryInt("SELECT amount FROM items WHERE name = ?", name, 0);
	}

	private void updateItem(String name, int amount) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("amount", amount);
		getWritableDatabase().replace("items", null, values);
	}

	private int queryInt(String sql, String arg, int defaultValue) {
		// The argument is bound as a parameter instead of being joined into the SQL; each query
		// here takes exactly one.
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { arg });
		try {
			// moveToFirst is false on an empty result, which is how the default gets chosen; the
			// finally closes the cursor on both paths.
			return c.moveToFirst() ? c.getInt(0) : defaultValue;
		} finally {
			c.close();
		}
	}
}
