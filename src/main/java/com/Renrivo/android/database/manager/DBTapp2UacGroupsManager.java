/*
 * Stores which tapp ids belong to which UAC group ids in one two-column SQLite table and answers
 * lookups in either direction. A unique index on the pair keeps each link once, and insert relies
 * on it by ignoring conflicts. Both lookups run a query through the base class's getDataset and
 * turn the cursor into a list of ints with readIDs, which closes the cursor afterwards.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Links tapps to the UAC groups that may see them.
 */
public class DBTapp2UacGroupsManager extends DBBaseManager {
	public static final String TAPP2UAC_TABLE = "tapp2uacgroups";

	private static DBTapp2UacGroupsManager INSTANCE = null;

	public static synchronized DBTapp2UacGroupsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBTapp2UacGroupsManager();
		}
		return INSTANCE;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + TAPP2UAC_TABLE + " (tappid integer, uacgroupid integer)");
		// The unique index lets insert drop a repeated pair instead of storing it twice. IF NOT
		// EXISTS lets onUpgrade run this again without touching existing rows.
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TAPP2UAC_TABLE + "_INDEX ON " + TAPP2UAC_TABLE
				+ "(tappid, uacgroupid)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		onCreateTable(_database);
	}

	/**
	 * @return the distinct tapps linked to any of the groups
	 */
	public ArrayList<Integer> getTappIDs(ArrayList<Integer> _uacGroupIDs) {
		Logger.enter();
		// One placeholder per group id: for [3, 7] the clause becomes "uacgroupid IN (?,?)" with
		// args "3" and "7", so the ids are bound and not pasted into the SQL.
		String[] args = new String[_uacGroupIDs.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(_uacGroupIDs.get(i));
		}
		return readIDs(getDataset(TAPP2UAC_TABLE, "tappid",
				"WHERE uacgroupid IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", null, true, 0,
				args), "tappid");
	}

	public ArrayList<Integer> getUACIDs(int _tappID) {
		return readIDs(getDataset(TAPP2UAC_TABLE, "uacgroupid", "WHERE tappid=?", null, true, 0,
				String.valueOf(_tappID)), "uacgroupid");
	}

	public void insert(int _tappID, int _uacGroupID) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("tappid", _tappID);
		cv.put("uacgroupid", _uacGroupID);
		// CONFLICT_IGNORE skips a pair that is already linked, so inserting the same ids again
		// leaves the table unchanged.
		database.insertWithOnConflict(TAPP2UAC_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void deleteAll() {
		del(TAPP2UAC_TABLE, null);
	}

	private ArrayList<Integer> readIDs(Cursor _cursor, String _column) {
		ArrayList<Integer> retval = new ArrayList<Integer>();
		try {
			while (_cursor.moveToNext()) {
				retval.add(_cursor.getInt(_cursor.getColumnIndex(_column)));
			}
		} finally {
			// Closing in finally releases the cursor even when reading a row throws.
			_cursor.close();
		}
		return retval;
	}
}
