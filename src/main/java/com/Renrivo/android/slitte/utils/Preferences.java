/*
 * Thin typed access to the default SharedPreferences. Each getter catches the ClassCastException
 * raised when a key holds another type and returns the default instead. Each setter writes through
 * apply, so the new value can be read at once while the disk write happens later. Favourite orders
 * are read by parsing the stored JSON into a map sorted by time, changed in that map, and written
 * back by writeFavorites. writeFavorites stores the JSON and the order count in one edit, so the
 * two always match.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The app's default SharedPreferences. Each value keeps the type it is set with; a missing key, or
 * one stored with another type, gives the default. Favourite orders are a JSON object under the
 * favourites key ({"<order time ms>":[{ArticleID,Amount,AreaID},..]}), their number under the count key.
 */
public class Preferences
	{
	private static SharedPreferences get(Context _context)
		{
		return PreferenceManager.getDefaultSharedPreferences(_context);
		}

	public static String getPreference(Context _context, String _key, String _default)
		{
		try
			{
			// A key that holds another type throws ClassCastException, which the catch turns into
			// the default.
			return get(_context).getString(_key, _default);
			}
		catch (ClassCastException e)
			{
			Logger.e(e.getMessage());
			return _default;
			}
		}

	public static boolean getPreference(Context _context, String _key, boolean _default)
		{
		try
			{
			return get(_context).getBoolean(_key, _default);
			}
		catch (ClassCastException e)
			{
			Logger.e(e.getMessage());
			return _default;
			}
		}

	public static int getPreference(Context _context, String _key, int _default)
		{
		try
			{
			return get(_context).getInt(_key, _default);
			}
		catch (ClassCastException e)
			{
			Logger.e(e.getMessage());
			return _default;
			}
		}

	public static long getPreference(Context _context, String _key, long _default)
		{
		try
			{
			return get(_context).getLong(_key, _default);
			}
		catch (ClassCastException e)
			{
			Logger.e(e.getMessage());
			return _default;
			}
		}

	public static void setPreference(Context _context, String _key, String _value)
		{
		get(_context).edit().putString(_key, _value).apply();
		}

	public static void setPreference(Context _context, String _key, boolean _value)
		{
		get(_context).edit().putBoolean(_key, _value).apply();
		}

	public static void setPreference(Context _context, String _key, int _value)
		{
		get(_context).edit().putInt(_key, _value).apply();
		}

	public static void setPreference(Context _context, String _key, long _value)
		{
		get(_context).edit().putLong(_key, _value).apply();
		}

	public static void removePreference(Context _context, String _key)
		{
		get(_context).edit().remove(_key).apply();
		}

	public static boolean exists(Context _context, String _key)
		{
		// True for a key of any type, including one the typed getters would answer with their
		// default.
		return get(_context).contains(_key);
		}

	/** @return the stored orders by order time, oldest first; null if there are none */
	public static SortedMap<Long, JSONArray> getFavoriteOrders(Context _context, String _key, String _countKey)
		{
		Logger.enter();
		JSONObject jsonOrders = readFavorites(_context, _key);
		// An unreadable or absent value reads as an empty object and gives null, not an empty map.
		if (jsonOrders.length() == 0)
			return null;
		SortedMap<Long, JSONArray> smOrders = new TreeMap<>();
		for (Iterator<String> it = jsonOrders.keys(); it.hasNext();)
			{
			String strTime = it.next();
			// Values that are not arrays are skipped.
			JSONArray jsonOrder = jsonOrders.optJSONArray(strTime);
			if (jsonOrder != null)
				smOrders.put(Long.parseLong(strTime), jsonOrder);
			}
		return smOrders;
		}

	/** Stores an order ([{ArticleID,Amount,AreaID},..]); beyond PREFERENCES_FAVORITES_MAX_COUNT the oldest is dropped. */
	public static void addFavoriteOrder(Context _context, JSONArray _order, String _key, String _countKey)
		{
		Logger.enter();
		SortedMap<Long, JSONArray> smOrders = getFavoriteOrders(_context, _key, _countKey);
		if (smOrders == null)
			smOrders = new TreeMap<>();
		// Two orders added in the same millisecond get distinct keys: the second moves one
		// millisecond on.
		long lTime = System.currentTimeMillis();
		while (smOrders.containsKey(lTime))
			lTime++;
		smOrders.put(lTime, _order);
		// TreeMap keeps keys ascending, so firstKey is the oldest. With a limit of 3 and 3 stored,
		// adding one drops the oldest.
		while (smOrders.size() > Globals.PREFERENCES_FAVORITES_MAX_COUNT)
			smOrders.remove(smOrders.firstKey());
		writeFavorites(_context, smOrders, _key, _countKey);
		}

	/** Removes the article from every stored order; orders left empty are dropped. */
	public static void deleteArticleFromFavoriteOrder(Context _context, long _articleId, String _key, String _countKey)
		{
		Logger.enter();
		SortedMap<Long, JSONArray> smOrders = getFavoriteOrders(_context, _key, _countKey);
		if (smOrders == null)
			return;
		// Orders left empty are not copied, so they disappear and the count drops with them.
		SortedMap<Long, JSONArray> smKept = new TreeMap<>();
		for (SortedMap.Entry<Long, JSONArray> entry : smOrders.entrySet())
			{
			JSONArray jsonKept = new JSONArray();
			for (int i = 0; i < entry.getValue().length(); i++)
				{
				JSONObject jsonArticle = entry.getValue().optJSONObject(i);
				// Entries that are not objects are dropped as well. A missing ArticleID reads as
				// 0, so deleting article 0 also removes such entries.
				if (jsonArticle != null && jsonArticle.optLong("ArticleID") != _articleId)
					jsonKept.put(jsonArticle);
				}
			if (jsonKept.length() > 0)
				smKept.put(entry.getKey(), jsonKept);
			}
		writeFavorites(_context, smKept, _key, _countKey);
		}

	private static JSONObject readFavorites(Context _context, String _key)
		{
		String strOrders = getPreference(_context, _key, null);
		if (strOrders != null)
			{
			try
				{
				// Stored text that is not a JSON object is logged and read as empty.
				return new JSONObject(strOrders);
				}
			catch (JSONException e)
				{
				Logger.e(e.getMessage());
				}
			}
		return new JSONObject();
		}

	private static void writeFavorites(Context _context, SortedMap<Long, JSONArray> _orders, String _key, String _countKey)
		{
		JSONObject jsonOrders = new JSONObject();
		try
			{
			// Keys are written as decimal text so that getFavoriteOrders can parse them back with
			// parseLong.
			for (SortedMap.Entry<Long, JSONArray> entry : _orders.entrySet())
				jsonOrders.put(Long.toString(entry.getKey()), entry.getValue());
			}
		catch (JSONException e)
			{
			Logger.e(e.getMessage());
			}
		get(_context).edit().putString(_key, jsonOrders.toString()).putInt(_countKey, _orders.size()).apply();
		}
	}
