package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.News;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ticker: news entries, pending orders (order number > 0) and ad banners (permanent or
 * changing), kept in their server form in the table "news" with the id as "_id".
 */
public class DBNewsManager extends DBBaseManager {
	public static final String NEWS_TABLE = "news";
	/** How many news entries the ticker keeps when no count is asked for. */
	public static final int MAX_NEWS = 100;

	/**
	 * News entries are the rows that are neither orders nor banners; the news queries and the
	 * cleanup use only these.
	 */
	private static final String NEWS_ONLY = "orderno<=0 AND adbannertype=0";

	private static DBNewsManager INSTANCE = null;

	public static synchronized DBNewsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBNewsManager();
		}
		return INSTANCE;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		// "long" gives NUMERIC affinity, so timestamps stored as integers compare as numbers.
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + NEWS_TABLE + " (_id integer primary key, type integer, "
				+ "orderno integer, adbannertype integer, creationtime long, json text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		onCreateTable(_database);
	}

	/** Stores the entry, replacing one with the same id. */
	public void addNews(News _news) {
		open();
		ContentValues cv = new ContentValues();
		// Because of REPLACE, an entry sent again with another orderno or banner type moves
		// between news, orders and banners.
		cv.put("_id", _news.getId());
		cv.put("type", _news.getType());
		cv.put("orderno", _news.getOrderNo());
		cv.put("adbannertype", _news.getAdBannerType());
		cv.put("creationtime", _news.getCreationTimestamp());
		cv.put("json", _news.toJSON().toString());
		database.insertWithOnConflict(NEWS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @param _type only entries of this type; null for all
	 * @param _count at most this many, newest first; 0 for MAX_NEWS
	 * @return the news entries (no orders, no banners), never null
	 */
	public ArrayList<News> getNews(Integer _type, int _count) {
		Logger.enter();
		// For example, getNews(3, 0) runs "…WHERE orderno<=0 AND adbannertype=0 AND type=? ORDER
		// BY creationtime DESC, _id DESC LIMIT 100" with "3"; _id breaks ties in time.
		return read(getDataset(NEWS_TABLE, "json", "WHERE " + NEWS_ONLY + (_type != null ? " AND type=?" : ""),
				"creationtime DESC, _id DESC", false, _count > 0 ? _count : MAX_NEWS,
				_type != null ? new String[] { String.valueOf(_type) } : new String[0]));
	}

	/** Removes the news entries created before the timestamp (orders and banners stay). */
	public void cleanUpOldNewsEntries(long _creationTimestamp) {
		// Strictly earlier: entries with exactly this timestamp stay.
		del(NEWS_TABLE, NEWS_ONLY + " AND creationtime<?", String.valueOf(_creationTimestamp));
	}

	public ArrayList<News> getOrders() {
		return read(getDataset(NEWS_TABLE, "json", "WHERE orderno>0", "creationtime DESC", false, 0));
	}

	public ArrayList<News> getAdBannersPermanent() {
		return read(getDataset(NEWS_TABLE, "json", "WHERE adbannertype=?", "_id", false, 0,
				String.valueOf(News.AD_BANNER_PERMANENT)));
	}

	public int getAdBannerChangedCount() {
		return getCount(NEWS_TABLE, "*", "WHERE adbannertype=?", String.valueOf(News.AD_BANNER_CHANGING));
	}

	/**
	 * @return the changing banner after the one shown (the first one after the last or when none
	 *         is shown), or null when there is none
	 */
	public News getAdBannerChanged(News _current) {
		String strChanging = String.valueOf(News.AD_BANNER_CHANGING);
		if (_current != null) {
			// The next banner by id after the shown one; this works even when the shown banner is
			// no longer stored. After the highest id, the lowest comes round again, so a single
			// banner returns itself.
			ArrayList<News> next = read(getDataset(NEWS_TABLE, "json", "WHERE adbannertype=? AND _id>?", "_id", false,
					1, strChanging, String.valueOf(_current.getId())));
			if (next.size() > 0) {
				return next.get(0);
			}
		}
		ArrayList<News> first = read(getDataset(NEWS_TABLE, "json", "WHERE adbannertype=?", "_id", false, 1,
				strChanging));
		return first.size() > 0 ? first.get(0) : null;
	}

	/** Removes every ad banner, before the server's current ones are stored. */
	public void deleteAdBanners() {
		// Rows whose adbannertype is 0 stay, which keeps news and orders.
		del(NEWS_TABLE, "adbannertype>0");
	}

	private ArrayList<News> read(Cursor _cursor) {
		ArrayList<News> retval = new ArrayList<News>();
		for (JSONObject json : readJSON(_cursor)) {
			retval.add(new News(json));
		}
		return retval;
	}
}
