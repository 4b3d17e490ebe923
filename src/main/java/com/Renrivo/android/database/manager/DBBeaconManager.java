package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The location's beacons as the server sends them (keys "UUID", "Major", "Minor" plus what the
 * beacon does when seen), looked up by the identifiers a scan reports.
 */
public class DBBeaconManager extends DBBaseManager {
	public static final String BEACON_TABLE = "beacons";

	private static DBBeaconManager INSTANCE = null;

	public static synchronized DBBeaconManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBBeaconManager();
		}
		return INSTANCE;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		// UNIQUE(uuid, major, minor) is the key for the REPLACE in addBeacon: the same beacon is
		// overwritten, not added twice.
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + BEACON_TABLE
				+ " (uuid text, major integer, minor integer, json text, UNIQUE(uuid, major, minor))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		onCreateTable(_database);
	}

	public boolean hasBeacons() {
		return getCount(BEACON_TABLE, "*", null) > 0;
	}

	public void addBeacon(JSONObject _beacon) {
		open();
		ContentValues cv = new ContentValues();
		// Upper-cased both here and in getBeacon so the case of the UUID does not matter. Missing
		// keys are stored as "" and 0.
		cv.put("uuid", _beacon.optString("UUID").toUpperCase());
		cv.put("major", _beacon.optInt("Major"));
		cv.put("minor", _beacon.optInt("Minor"));
		cv.put("json", _beacon.toString());
		database.insertWithOnConflict(BEACON_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return the stored beacon with these identifiers, or null if it is not one of the location's
	 */
	public JSONObject getBeacon(String _uuid, int _major, int _minor) {
		Logger.enter();
		// Major and minor are bound as text; the integer affinity of the columns converts them
		// before comparing.
		ArrayList<JSONObject> beacons = readJSON(getDataset(BEACON_TABLE, "json", "WHERE uuid=? AND major=? AND minor=?",
				null, false, 1, _uuid.toUpperCase(), String.valueOf(_major), String.valueOf(_minor)));
		return beacons.size() > 0 ? beacons.get(0) : null;
	}

	public void deleteAll() {
		del(BEACON_TABLE, null);
	}
}
