package com.Renrivo.android.database.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the table managers. All managers share one database; its helper lets every manager
 * create and upgrade its own tables.
 */
public abstract class DBBaseManager {
	public static final String DB_NAME = "slitte.db";
	/** DBTabsManager's upgrade steps need at least 48. */
	public static final int DB_VERSION = 48;

	/**
	 * One helper and one database for all managers.
	 */
	private static DBHelper s_helper;

	protected SQLiteDatabase database;

	public abstract void onCreateTable(SQLiteDatabase _database);

	public abstract void onUpgrade(SQLiteDatabase _database, int _oldVersion);

	public void open() {
		// After the first call the helper returns the database already open, so opening before
		// each query costs little.
		database = getHelper().getWritableDatabase();
	}

	/**
	 * Closes the shared database; the next open() of any manager opens it again.
	 */
	public void close() {
		Logger.enter();
		// This closes the database for every manager; their database fields refer to a closed
		// database until each calls open() again.
		closeHelper();
		database = null;
	}

	/**
	 * @param _where the condition including "WHERE ", or empty; _args fill its "?" in order
	 */
	public Cursor getDataset(String _table, String _columns, String _where, String _orderBy, boolean _bDistinct,
			int _iLimit, String... _args) {
		open();
		// Table, columns, condition and order are put into the SQL as text and only _args are
		// bound. For example, ("news", "json", "WHERE type=?", "_id", false, 5, "3") runs "SELECT
		// json FROM news WHERE type=? ORDER BY _id LIMIT 5". A limit of 0 or less means no LIMIT.
		return database.rawQuery("SELECT " + (_bDistinct ? "DISTINCT " : "") + _columns + " FROM " + _table + " "
				+ (_where != null ? _where : "") + (_orderBy != null ? " ORDER BY " + _orderBy : "")
				+ (_iLimit > 0 ? " LIMIT " + _iLimit : ""), _args);
	}

	public int getCount(String _table, String _columns, String _where, String... _args) {
		open();
		// _where includes "WHERE ", as in getDataset but unlike del.
		return (int) DatabaseUtils.longForQuery(database,
				"SELECT COUNT(" + _columns + ") FROM " + _table + " " + (_where != null ? _where : ""), _args);
	}

	/**
	 * @param _where the condition without "WHERE"; null deletes every row
	 */
	public void del(String _table, String _where, String... _args) {
		open();
		database.delete(_table, _where, _args);
	}

	/** Reads the first column of every row as a JSON object and closes the cursor. */
	protected ArrayList<JSONObject> readJSON(Cursor _cursor) {
		ArrayList<JSONObject> retval = new ArrayList<JSONObject>();
		try {
			while (_cursor.moveToNext()) {
				// A row that is not valid JSON ends the loop; the rows read before it are returned
				// and the cursor is closed anyway.
				retval.add(new JSONObject(_cursor.getString(0)));
			}
		} catch (JSONException e) {
			Logger.e(e.getMessage());
		} finally {
			_cursor.close();
		}
		return retval;
	}

	/** The helper of the app's current context (a new app instance, as in tests, gets its own). */
	private static synchronized DBHelper getHelper() {
		Context context = SlitteApp.getAppContext();
		// Compared by identity: another app context closes the old helper before a new one is
		// made.
		if (s_helper == null || s_helper.m_context != context) {
			closeHelper();
			s_helper = new DBHelper(context);
		}
		return s_helper;
	}

	private static synchronized void closeHelper() {
		if (s_helper != null) {
			s_helper.close();
			s_helper = null;
		}
	}

	/**
	 * onCreate and onUpgrade run the managers in this order; a manager missing here never gets its
	 * tables.
	 */
	private static DBBaseManager[] getManagers() {
		return new DBBaseManager[] { DBTabsManager.getInstance(), DBTapp2UacGroupsManager.getInstance(),
				DBNewsManager.getInstance(), DBArticleManager.getInstance(), DBAlbumsManager.getInstance(),
				DBBeaconManager.getInstance() };
	}

	private static class DBHelper extends SQLiteOpenHelper {
		private final Context m_context;

		DBHelper(Context _context) {
			super(_context, DB_NAME, null, DB_VERSION);
			m_context = _context;
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			for (DBBaseManager manager : getManagers()) {
				manager.onCreateTable(_db);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			Logger.i("DB upgrade " + _oldVersion + " -> " + _newVersion);
			for (DBBaseManager manager : getManagers()) {
				// SQLiteOpenHelper runs this inside one transaction, so a manager that throws
				// rolls back every manager's upgrade.
				manager.onUpgrade(_db, _oldVersion);
			}
		}
	}
}
