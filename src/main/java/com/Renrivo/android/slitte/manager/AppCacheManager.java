/*
 * Keeps a list of AppCacheValue entries in memory, stored as JSON in a preference and restored
 * when the singleton is first created. Entries are found by key and visibility type: PUBLIC
 * entries match any tapp, PRIVATE ones only their owner tapp ID, PROTECTED ones the owner or any
 * ID in their tappIDs list. setValue replaces a matching entry or, with a null object, removes it,
 * and every call rewrites the preference. checkCache drops, on an AsyncTask under the same lock,
 * entries whose tapp IDs are not among those DBTabsManager returns.
 */
package com.Renrivo.android.slitte.manager;

import android.os.AsyncTask;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCacheManager {
	public static final String			PREF_APP_CACHE	= "PREF_APP_CACHE";

	private static AppCacheManager		INSTANCE;

	private Gson						m_gson			= new Gson();
	private ArrayList<AppCacheValue>	m_appCache;
	/**
	 * The TypeToken carries the full generic type, which Gson needs to rebuild a list of
	 * AppCacheValue rather than of plain maps.
	 */
	private Type						m_cacheType;

	private AppCacheManager() {
		final String strAppCache = Preferences.getPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, null);
		m_appCache = new ArrayList<AppCacheValue>();
		m_cacheType = new TypeToken<ArrayList<AppCacheValue>>() {
		}.getType();
		if (strAppCache != null) {
			m_appCache = m_gson.fromJson(strAppCache, m_cacheType);
		}
	}

	/**
	 * gets the instance of cacheManager
	 * 
	 * @return AppCacheManager
	 */
	public static AppCacheManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new AppCacheManager();
		}
		return INSTANCE;
	}

	/**
	 * Deletes actual instance
	 */
	public void clearInstance() {
		// The next getINSTANCE builds a new manager from the saved preference; references to the
		// old one keep working on its own list.
		INSTANCE = null;
	}

	/**
	 * get value from cache with the given key and type; private and protected values must match the tappID
	 * 
	 * @param _key
	 *            String
	 * @param _tappID
	 *            int
	 * @param _type
	 *            AppCacheType
	 * @return AppCacheValue
	 */

	public synchronized AppCacheValue getValue(final String _key, final int _tappID, final AppCacheType _type) {
		AppCacheValue retval = null;

		if ((_key != null) && (_type != null)) {
			// The breaks inside only leave the switch or the inner loop, so scanning goes on and,
			// if several entries match, the last one is returned.
			for (int i = 0; i < m_appCache.size(); i++) {
				if (m_appCache.get(i).getKey().equals(_key) && (m_appCache.get(i).getType() == _type)) {
					switch (m_appCache.get(i).getType()) {
						case PRIVATE:
							if (m_appCache.get(i).getTappID() == _tappID) {
								retval = m_appCache.get(i);
							}
							break;
						case PROTECTED:
							if (m_appCache.get(i).getTappID() == _tappID) {
								retval = m_appCache.get(i);
								break;
							}

							if (m_appCache.get(i).getTappIDs() != null) {
								for (int y = 0; y < m_appCache.get(i).getTappIDs().size(); y++) {
									if (m_appCache.get(i).getTappIDs().get(y) == _tappID) {
										retval = m_appCache.get(i);
										break;
									}
								}
							}

							break;
						case PUBLIC:
						default:
							// PUBLIC entries match regardless of the tapp ID.
							retval = m_appCache.get(i);
							break;
					}
				}
			}
		}
		return retval;
	}

	public synchronized void setValue(final AppCacheValue _value) {
		if (_value != null) {
			// For PROTECTED the match may come through the tappIDs list; then the owner ID of the
			// old entry is copied over, e.g. owner 5 with tappIDs [7] stays owner 5 when tapp 7
			// stores a new value.
			final AppCacheValue cachedValue = getValue(_value.getKey(), _value.getTappID(), _value.getType());
			if (cachedValue != null) {
				m_appCache.remove(cachedValue);
			}

			// A value with a null object is not added back, so setValue then works as a delete.
			if (_value.getObject() != null) {
				if ((cachedValue != null) && (_value.getTappID() != cachedValue.getTappID())) {
					_value.setTappID(cachedValue.getTappID());
				}
				m_appCache.add(_value);
			}

			// The preference is rewritten even when no entry was found or changed.
			saveAppCache();
		}
	}

	/**
	 * Checks Cache against actual tapps, removes cache that has no need for
	 */
	public void checkCache() {
		// Runs on an AsyncTask and mutates m_appCache off the main thread, under the manager's lock.
		new CheckAppCacheTask().execute();
	}

	/**
	 * saves the appCache object
	 */
	private void saveAppCache() {
		Preferences.setPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, m_gson.toJson(m_appCache));
	}

	/**
	 * Checks the app cache asynchronously
	 * 
	 */
	private class CheckAppCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(final Void... params) {
			// Locks the same monitor as getValue and setValue so the list is not changed by them
			// during the scan.
			synchronized (AppCacheManager.this) {
				if ((m_appCache != null) && (m_appCache.size() > 0)) {
					final ArrayList<Integer> tappIDs = DBTabsManager.getInstance().getTappIDs();
					if (tappIDs != null) {
						ArrayList<AppCacheValue> removedObject = null;
						for (int i = 0; i < m_appCache.size(); i++) {
							boolean found = false;
							for (int y = 0; y < tappIDs.size(); y++) {
								// An entry is kept when its owner ID is current; PROTECTED entries
								// are also kept when any of their listed tapp IDs is current,
								// while PUBLIC entries are judged by owner ID alone.
								if (m_appCache.get(i).getTappID() == tappIDs.get(y)) {
									found = true;
									break;
								}
								if (m_appCache.get(i).getType() == AppCacheType.PROTECTED) {
									if (m_appCache.get(i).getTappIDs() != null) {
										for (int j = 0; j < m_appCache.get(i).getTappIDs().size(); j++) {
											if (tappIDs.get(y).equals(m_appCache.get(i).getTappIDs().get(j))) {
												found = true;
												break;
											}
										}
									}
								}
							}
							if (!found) {
								if (removedObject == null) {
									removedObject = new ArrayList<AppCacheValue>();
								}
								// Entries are collected first and removed after the scan so
								// indices stay valid while iterating.
								removedObject.add(m_appCache.get(i));
							}
						}
						if (removedObject != null) {
							for (int i = 0; i < removedObject.size(); i++) {
								m_appCache.remove(removedObject.get(i));
							}
							// Saved only when something was removed.
							saveAppCache();
						}
					}
				}
			}
			return null;
		}
	}

	public enum AppCacheType{
		/**
		 * SerializedName makes Gson write the types as "0", "1" and "2", so stored JSON does not
		 * depend on the constant names.
		 */
		@SerializedName("0")
		PUBLIC/* 0 */, @SerializedName("1")
		PROTECTED/* 1 */, @SerializedName("2")
		PRIVATE/* 2 */
	}
}
