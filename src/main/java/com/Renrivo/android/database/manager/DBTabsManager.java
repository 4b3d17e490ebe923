package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBTabsManager extends DBBaseManager {
	public final static String TAB_TABLE = "tabs";

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TAB_TABLE + " (name text, " + "display integer, timestamp long, "
			+ "sortid integer, text text, url text, browser text, "
			+ "tapptypeid integer, hinttext text, "
			+ "icon text, rssdisplaytype integer, " +
			// Felder für das Update auf Version 38
			"rssshowrssdate integer default 1, introtext text, tappimage text, "
			+
			// Felder für das Update auf Version 40
			" headline text, " +

			// Felder für das Update auf Version 42
			"tappid integer, " +

			// Feld für das Update auf Version 46
			"showonlyinadminmode integer, " +

			// Feld für das Update auf Version 47
			"posttobitwebtoken integer, " +
			" sendauthenticationheader integer default 1, " +

			// Feld für das Update auf Version 48
			" isexclusiveview integer" + ")";

	private static DBTabsManager INSTANCE = null;

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		Logger.enter();

		_database.execSQL(CREATE_TABLE);
		// The unique index on name is what makes addTab replace an existing row instead of adding
		// a second one. getTabs keys its result by name as well.
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TAB_TABLE
				+ "_INDEX ON " + TAB_TABLE + "(name)");
	}

	/**
	 * Each step runs for every version older than its threshold, so a database several versions
	 * behind gets all missing columns in ascending order. A new column must be added both here and
	 * in CREATE_TABLE. The tapp timestamp preference is reset first so tapps are fetched again
	 * after any upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		Logger.enter();

		// Nach einem Update müssen die tapps wieder neu geladen werden
		Preferences.setPreference(SlitteApp.getAppContext(),
				"PREF_TAPP_TIMESTAMP", (long) 0);

		// Wenn die DB älter als 38 ist müssen die neuen Spalten dazu gefügt
		// werden
		if (_oldVersion < 38) {
			// As in CREATE_TABLE, the default of 1 fills existing rows, so they keep showing the
			// RSS date.
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD rssshowrssdate integer default 1");
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD introtext text");
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD tappimage text");
		}

		// Wenn die DB älter als 40 ist müssen die neuen Spalten dazu gefügt
		// werden
		if (_oldVersion < 40) {
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD headline text");
		}

		// Wenn die DB älter als 42 ist müssen die neuen Spalten dazu gefügt
		// werden
		if (_oldVersion < 42) {
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD tappid integer");
		}

		// Ab der DB Version 46 gibt es das Flag ob der Tab nur im AdminMode
		// angezeigt werden soll
		if (_oldVersion < 46) {
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD showonlyinadminmode integer");
		}

		// Ab der DB Version 47 gibt es die Flags posttobitwebtoken und
		// sendauthenticationheader
		if (_oldVersion < 47) {
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD posttobitwebtoken integer");
			 // The default of 1 fills existing rows, so tabs that were already stored keep sending
			 // the authentication header.
			 _database.execSQL("ALTER TABLE " + TAB_TABLE
                     + " ADD sendauthenticationheader integer default 1");
		}
		
		if( _oldVersion < 48 ){
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD isexclusiveview integer");
		}
	}

	/**
	 * This is a lazy singleton without synchronization. Two threads calling it at the same time
	 * for the first time could each create an instance.
	 */
	public static DBTabsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBTabsManager();
		}

		return INSTANCE;
	}

	public void clearInstance() {
		INSTANCE = null;
	}

	@Override
	public void close() {
		super.close();
	}

	public Tab getTabByTappID(int _tappID) {
		Logger.enter();

		Tab tab = null;

		open();
		Cursor cursor = null;
		try {
			// Only the first row is read. tappid has no unique index, so if several tabs share a
			// tapp ID, an arbitrary one is returned.
			cursor = getDataset(TAB_TABLE, "*", "WHERE tappid=" + _tappID,
					null, false, 1);
			// The first two branches close the cursor before returning, and finally closes it a
			// second time. A null cursor only logs an error and returns null.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					tab = fillTabWithCursor(cursor);
					cursor.close();
					return tab;
				} else {
					cursor.close();
					return null;
				}
			} else {
				Logger.e("Cursor == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return tab;
	}

	public boolean areTappsThere(ArrayList<Integer> _tappIDs) {
		boolean retval = false;

		// A null or empty list yields false without a query. Otherwise the result is true if any
		// one of the IDs is present, not all of them.
		if (_tappIDs != null && _tappIDs.size() > 0) {
			open();
			String where = "WHERE ";

			try {
				for (int i = 0; i < _tappIDs.size(); i++) {
					if (i == 0) {
						where += "tappid=" + String.valueOf(_tappIDs.get(i));
					} else {
						where += " or tappid="
								+ String.valueOf(_tappIDs.get(i));
					}
				}

				if (getCount(TAB_TABLE, "*", where) > 0) {
					retval = true;
				} else {
					retval = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return retval;
	}

	public ArrayList<Integer> getTappIDs() {
		open();
		Cursor cursor = null;

		ArrayList<Integer> retval = null;

		try {
			cursor = getDataset(TAB_TABLE, "tappid", "WHERE display=1", null,
					true, 0);

			// This returns null, not an empty list, when no displayed tab exists or the query
			// fails.
			if (cursor != null && cursor.moveToFirst()) {
				retval = new ArrayList<Integer>();

				do {
					retval.add(cursor.getInt(cursor.getColumnIndex("tappid")));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return retval;
	}

	public Tab getTab(String _strTabName) {
		Logger.enter();

		Tab tab = null;

		open();
		Cursor cursor = null;

		try {
			// The name is escaped as an SQL literal. A null name becomes the text "null" through
			// String.valueOf.
			cursor = getDataset(TAB_TABLE, "*", "WHERE name="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(_strTabName)),
					null, false, 1);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					tab = fillTabWithCursor(cursor);
					cursor.close();
					return tab;
				} else {
					cursor.close();
					return null;
				}
			} else {
				Logger.e("Cursor == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// This is reached only when the cursor is null or an exception occurred. A plain miss
		// returns null earlier without logging.
		Logger.e("Fehler beim Abrufen des Tabs \"" + _strTabName + "\"!");
		return null;
	}

	public HashMap<String, Tab> getTabs(boolean _bOnlyRSSTabs) {
		return getTabs(_bOnlyRSSTabs, null, false);
	}
	
	public HashMap<String, Tab> getTabs(boolean _bOnlyRSSTabs, boolean _ignoreUACGroups) {
		return getTabs(_bOnlyRSSTabs, null, _ignoreUACGroups);
	}

	public HashMap<String, Tab> getTabs(boolean _bOnlyRSSTabs, ArrayList<Integer> _uacgroups, boolean _ignoreUACGroups) {
		Logger.enter();

		Cursor cursor = null;
		HashMap<String, Tab> hmTabs = new HashMap<String, Tab>();

		open();
		try {
			String tappselection = "";
			//Die Uac Ids müssen immer gesetzt sein, eventuell setzte 0 als default
			if(!_ignoreUACGroups){
				_uacgroups = (_uacgroups == null) ? new ArrayList<Integer>() : new ArrayList<Integer>(_uacgroups);
				
				// Group 0 is always added to the requested groups, so tapps tied to group 0 are
				// always found. It is added to a copy, so the caller's list stays as it is.
				_uacgroups.add(0);
				
				ArrayList<Integer> tappIds = DBTapp2UacGroupsManager.getInstance().getTappIDs(_uacgroups);
				
				// When no tapp IDs match, the filter matches no tab.
				if(tappIds != null && tappIds.size() > 0){
					tappselection += " AND (";
					for (int i = 0; i < tappIds.size(); i++) {
						String andOr = "";
						if(i > 0){
							andOr = " OR ";
						}
						tappselection += andOr + " tappid==" + String.valueOf(tappIds.get(i));
					}
					tappselection += ")";
				} else {
					tappselection += " AND 0";
				}
			}
			
			if (_bOnlyRSSTabs) {
				// Tabs of type 6 are the RSS tabs, and the same value is mapped to Ticker in
				// fillTabWithCursor. Admin-only tabs sort first, then by sortid. Since the result
				// is a HashMap, this order is not preserved in what the caller receives.
				cursor = getDataset(TAB_TABLE, "*", "WHERE display=1 AND tapptypeid=6" + tappselection,
						"showonlyinadminmode DESC, sortid", true, 0);
			} else {
				cursor = getDataset(TAB_TABLE, "*", "WHERE display=1" + tappselection, "showonlyinadminmode DESC, sortid",
						true, 0);
			}

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// es gibt schon Tabs in der DB
					do {
						// One more query per row loads the UAC groups.
						Tab tab = fillTabWithCursor(cursor);
						tab.setUACIDs(DBTapp2UacGroupsManager.getInstance()
								.getUACIDs(tab.getTappID()));

						hmTabs.put(tab.getName(), tab);
					} while (cursor.moveToNext());
				} else {
					// Wenn wir nur RSS-Tabs brauchen lesen wir die Tabs
					// nicht erneut ein. Stored tabs that the filter or the display flag leave
					// out give an empty map; the defaults are read only into an empty table.
					if (!_bOnlyRSSTabs && getCount(TAB_TABLE, "*", null) == 0) {
						// in der DB ist noch nichts angelegt
						// die angelegten tabs werden in einem JSONArray
						// uebergeben
						// diese muessen jetzt auseinander genommen werden
						String strJSONTabs = SlitteApp.getAppContext()
								.getString(R.string.taborder);

						// nun enthaelt strJSONTabs alle Tabs
						try {
							JSONObject jsonTabs = new JSONObject(strJSONTabs);
							JSONArray jsonArrayTabs = jsonTabs
									.getJSONArray("Tab");

							// alle im JSONArray enthaltenen tabs werden nun als
							// tab objekte angelegt
							for (int i = 0; i < jsonArrayTabs.length(); i++) {

								Tab tab = new Tab(
										jsonArrayTabs.getJSONObject(i));

								// nun muss noch geschaut werden, ob der Tab per
								// Default dargestellt werden muss
								if (tab.isDisplayed()) {
									hmTabs.put(tab.getName(), tab);
								}

								// im allgemeinen werden alle tabs in die DB
								// geschrieben
								addTab(tab);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
				}
				cursor.close();
			} else {
				Logger.e("Cursor == null");
				Logger.e("Fehler beim Abrufen der Tabs!");
				// A null result means a failure, while an empty map means that nothing matched.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Fehler beim Abrufen der Tabs!");
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return hmTabs;
	}

	public HashMap<String, Tab> getTabs() {
		return getTabs(false, null, false);
	}
	
	public HashMap<String, Tab> getTabs(ArrayList<Integer> _uacGroups) {
		return getTabs(false, _uacGroups, false);
	}

	/**
	 * @param _tab
	 *            Ein Tab-Objekt, welches in die DB geschrieben werden soll
	 * @return true => Erfolgreich, false => nicht erfolgreich
	 */
	public boolean addTab(Tab _tab) {
		return addTab(_tab, false);
	}

	public boolean addTab(Tab _tab, boolean CheckDisplayFlag) {
		Logger.enter();

		boolean retval = true;

		// sollte nicht vor aber sicherheitshalber oeffnen, wenn noch nicht
		// geoeffnet
		open();
		String strName = _tab.getName();

		ContentValues cvTab = new ContentValues();

		cvTab.put("name", strName);
		// auf TKWY haengt die Sichtbarkeit von TApp 4451 davon ab, ob
		// offene Bestellungen vorhanden sind
		if (SlitteApp.isTKWY() && _tab.getName() != null
				&& _tab.getUrl() != null
				&& _tab.getName().equalsIgnoreCase("Tapps4451")) {
			// Only when the caller asks for it does visibility for this one tapp come from a live
			// PayBit call on the resolved URL. Otherwise the stored flag is used, as for every
			// other tab.
			if (CheckDisplayFlag) {
				PayBitSystemConnector paybitConnector = new PayBitSystemConnector();
				String url =  SlitteURLHelper.replaceURLParams(_tab.getUrl());
						
				cvTab.put("display", paybitConnector.checkVisibilityOfOpenOrders(url));
			} else {
				cvTab.put("display", _tab.isDisplayed());
			}
		} else {
			cvTab.put("display", _tab.isDisplayed());
		}

		if (_tab.getTimestamp() > 0)
			cvTab.put("timestamp", _tab.getTimestamp());

		cvTab.put("sortid", _tab.getSortId());
		cvTab.put("text", _tab.getText());
		cvTab.put("url", _tab.getUrl());
		cvTab.put("browser", _tab.getBrowser());
		cvTab.put("icon", _tab.getIcon());
		cvTab.put("tapptypeid", _tab.getTappTypeID());

		cvTab.put("hinttext", _tab.getHintText());
		cvTab.put("rssdisplaytype", _tab.getRssDisplayType());
		cvTab.put("rssshowrssdate", _tab.getShowRSSDate() ? 1 : 0);

		// Die Felder für das TApp udate auf Version 38
		cvTab.put("introtext", _tab.getIntroText());
		cvTab.put("tappimage", _tab.getTappImage());

		// Felder für das Update auf Version 40
		cvTab.put("headline", _tab.getHeadline());

		// Felder für das Update auf Version 42
		cvTab.put("tappid", _tab.getTappID());

		// Felder für das Update auf Version 46
		cvTab.put("showonlyinadminmode", _tab.isShowOnlyAdminMode() ? 1 : 0);

		// Felder für das Update auf Version 47
		cvTab.put("posttobitwebtoken", _tab.isLoadPostURL() ? 1 : 0);
		cvTab.put("sendauthenticationheader", _tab.isSendAuthenticationHeader() ? 1: 0);

		// Felder für das Update auf Version 48
		cvTab.put("isexclusiveview", _tab.isExclusiveView() ? 1: 0);
		
		// insertWithOnConflict with CONFLICT_REPLACE deletes and re-inserts any row with the same
		// name, because of the unique index on name. An existing tab is therefore overwritten
		// completely, and columns not put here fall back to their defaults. For example, timestamp
		// is left out when it is 0 or less and ends up NULL in that case.
		if (database == null
				|| !database
						.isOpen()
				|| database.insertWithOnConflict(TAB_TABLE, null, cvTab,
						SQLiteDatabase.CONFLICT_REPLACE) == -1) {
			Logger.e("Fehler beim Hinzufuegen des Tabs!");
			retval = false;
		} else {
			// A tab that brings its groups replaces its earlier group links; one without groups
			// keeps them.
			if (_tab.getUACIDs() != null && _tab.getUACIDs().size() > 0) {
				DBTapp2UacGroupsManager.getInstance().del(DBTapp2UacGroupsManager.TAPP2UAC_TABLE,
						"tappid=?", String.valueOf(_tab.getTappID()));
				for (Integer uacgroupId : _tab.getUACIDs()) {
					DBTapp2UacGroupsManager.getInstance().insert(
							_tab.getTappID(), uacgroupId);
				}

				// Rows with group 1 that are not admin-only also get group 0, so they stay visible
				// when the user has no group. getTabs always adds 0 to the groups it asks about.
				if (!_tab.isShowOnlyAdminMode()
						&& _tab.getUACIDs().contains(Globals.UAC_GROUP_ADMINSTRATOR_ID)) {
					// Wenn der Tab im normalen Modus laufen soll und nicht
					// beschraenkt ist muss auch das Flag 0 gesetzt werden, da
					// dann sonst der Tab trotzdem ausgeblendet wird wenn keine
					// Gruppe hinterlegt ist

					DBTapp2UacGroupsManager.getInstance().insert(
							_tab.getTappID(), 0);
				}
			} else {
				// Wenn keine UACIDs fuer den Tapp hinterlegt sind, wird die
				// Gruppe 0 eingetragen
				if (DBTapp2UacGroupsManager.getInstance().getUACIDs(
						_tab.getTappID()).size() == 0)
					DBTapp2UacGroupsManager.getInstance().insert(
							_tab.getTappID(), 0);
			}
		}
		return retval;
	}

	public void delete(String _name) {
		del(TAB_TABLE, " name=" + DatabaseUtils.sqlEscapeString(String.valueOf(_name)));
	}

	/**
	 * This also clears the group links, so no links remain for tabs that are gone.
	 */
	public void deleteAll() {
		del(TAB_TABLE, null);
		DBTapp2UacGroupsManager.getInstance().deleteAll();
	}

	/**
	 * Each column is read only if it is present, so cursors with a partial projection still work.
	 * Missing fields keep the defaults of Tab.
	 */
	public Tab fillTabWithCursor(Cursor _cursor) {
		Tab tab = new Tab();
		int iCursorColumnIndex;

		// name
		iCursorColumnIndex = _cursor.getColumnIndex("name");
		if (iCursorColumnIndex != -1) {
			tab.setName(_cursor.getString(iCursorColumnIndex));
		}

		// display
		iCursorColumnIndex = _cursor.getColumnIndex("display");
		if (iCursorColumnIndex != -1) {
			tab.setDisplayed(_cursor.getInt(iCursorColumnIndex) > 0 ? true
					: false);
		}

		// timestamp
		iCursorColumnIndex = _cursor.getColumnIndex("timestamp");
		if (iCursorColumnIndex != -1) {
			tab.setTimestamp(_cursor.getLong(iCursorColumnIndex));
		}

		// sortid
		iCursorColumnIndex = _cursor.getColumnIndex("sortid");
		if (iCursorColumnIndex != -1) {
			tab.setSortId(_cursor.getInt(iCursorColumnIndex));
		}

		// text
		iCursorColumnIndex = _cursor.getColumnIndex("text");
		if (iCursorColumnIndex != -1) {
			tab.setText(_cursor.getString(iCursorColumnIndex));
		}

		// url
		iCursorColumnIndex = _cursor.getColumnIndex("url");
		if (iCursorColumnIndex != -1) {
			tab.setUrl(_cursor.getString(iCursorColumnIndex));
		}

		// icon
		iCursorColumnIndex = _cursor.getColumnIndex("icon");
		if (iCursorColumnIndex != -1) {
			tab.setIcon(_cursor.getString(iCursorColumnIndex));
		}

		// browser
		iCursorColumnIndex = _cursor.getColumnIndex("browser");
		if (iCursorColumnIndex != -1) {
			tab.setBrowser(_cursor.getString(iCursorColumnIndex));
		}

		// tapptypeid
		iCursorColumnIndex = _cursor.getColumnIndex("tapptypeid");
		if (iCursorColumnIndex != -1) {
			tab.setTappTypeID(_cursor.getInt(iCursorColumnIndex));
		}

		// hinttext
		iCursorColumnIndex = _cursor.getColumnIndex("hinttext");
		if (iCursorColumnIndex != -1) {
			tab.setHintText(_cursor.getString(iCursorColumnIndex));
		}

		// rssdisplaytype
		iCursorColumnIndex = _cursor.getColumnIndex("rssdisplaytype");
		if (iCursorColumnIndex != -1) {
			tab.setRssDisplayType(_cursor.getInt(iCursorColumnIndex));
		}

		// rssshowrssdate
		iCursorColumnIndex = _cursor.getColumnIndex("rssshowrssdate");
		// Only exactly 1 counts as true here, whereas the other flags accept any value above 0.
		if (iCursorColumnIndex != -1) {
			tab.setShowRSSDate(_cursor.getInt(iCursorColumnIndex) == 1);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("introtext");
		if (iCursorColumnIndex != -1) {
			tab.setIntroText(_cursor.getString(iCursorColumnIndex));
		}

		iCursorColumnIndex = _cursor.getColumnIndex("tappimage");
		if (iCursorColumnIndex != -1) {
			tab.setTappImage(_cursor.getString(iCursorColumnIndex));
		}

		iCursorColumnIndex = _cursor.getColumnIndex("headline");
		if (iCursorColumnIndex != -1) {
			tab.setHeadline(_cursor.getString(iCursorColumnIndex));
		}

		iCursorColumnIndex = _cursor.getColumnIndex("tappid");
		if (iCursorColumnIndex != -1) {
			tab.setTappID(_cursor.getInt(iCursorColumnIndex));
		}

		iCursorColumnIndex = _cursor.getColumnIndex("showonlyinadminmode");
		if (iCursorColumnIndex != -1) {

			Logger.e("Tab Admin: " + tab.getText() + " Value: "
					+ _cursor.getInt(iCursorColumnIndex));

			tab.setShowOnlyAdminMode(_cursor.getInt(iCursorColumnIndex) > 0);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("posttobitwebtoken");
		if (iCursorColumnIndex != -1) {

			tab.setLoadPostURL(_cursor.getInt(iCursorColumnIndex) > 0);
		}
		
		iCursorColumnIndex = _cursor.getColumnIndex("sendauthenticationheader");
		if (iCursorColumnIndex != -1) {
			 tab.setSendAuthenticationHeader(_cursor.getInt(iCursorColumnIndex) > 0);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("isexclusiveview");
		if (iCursorColumnIndex != -1) {
			 tab.setIsExclusiveTapp(_cursor.getInt(iCursorColumnIndex) > 0 ? true: false);
		}
		
		// Reads the name before anything else in this block, so a row with a NULL name or no name
		// column ends in a NullPointerException here. Rows named "Albums" in any case become Album
		// tabs before the type check, so that name wins over tapptypeid 6.
		if (tab.getName().equalsIgnoreCase("Albums"))
			tab.setDataType(Globals.eDataTypes.Album);
		else if (tab.getTappTypeID() == 6) {
			tab.setDataType(Globals.eDataTypes.Ticker);
		}

		return tab;
	}
}
