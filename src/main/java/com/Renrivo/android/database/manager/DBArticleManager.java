package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The order articles with their options, the article groups and the article areas, in the order
 * the server sent them. Areas are ArticleGroups without an area (ArticleAreaID -1); a group
 * without an area has the area 0.
 */
public class DBArticleManager extends DBBaseManager {
	public static final String AREA_TABLE = "articleareas";
	public static final String GROUP_TABLE = "articlegroups";
	public static final String ARTICLE_TABLE = "articles";

	private static DBArticleManager INSTANCE = null;

	public static synchronized DBArticleManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBArticleManager();
		}
		return INSTANCE;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		// The areas table has no areaid column.
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + AREA_TABLE + " (_id integer primary key, json text)");
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + GROUP_TABLE
				+ " (_id integer primary key, areaid integer, json text)");
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + ARTICLE_TABLE
				+ " (_id integer primary key, groupid integer, json text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		onCreateTable(_database);
	}

	/** Stores an area or a group as the server sends it, replacing one with the same id. */
	public void addArticleGroup(JSONObject _group) {
		ArticleGroup group = new ArticleGroup(_group);
		ContentValues cv = new ContentValues();
		cv.put("_id", group.getId());
		cv.put("json", _group.toString());
		// -1 marks an area: it goes to AREA_TABLE without an areaid, while a group keeps its area
		// id.
		if (group.getArticleAreaId() != -1) {
			cv.put("areaid", group.getArticleAreaId());
		}
		open();
		// A record whose -1 status changes is written to the other table; the row in the first
		// table remains.
		database.insertWithOnConflict(group.getArticleAreaId() == -1 ? AREA_TABLE : GROUP_TABLE, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Stores an article (with its option groups) as the server sends it. */
	public void addArticle(JSONObject _article) {
		Article article = new Article(_article);
		ContentValues cv = new ContentValues();
		cv.put("_id", article.getArticleId());
		// groupid links the article to GROUP_TABLE._id; getArticles and the EXISTS filter rely on
		// it.
		cv.put("groupid", article.getArticleGroupId());
		cv.put("json", _article.toString());
		open();
		database.insertWithOnConflict(ARTICLE_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Article getArticle(long _id) {
		ArrayList<JSONObject> articles = readJSON(getDataset(ARTICLE_TABLE, "json", "WHERE _id=?", null, false, 1,
				String.valueOf(_id)));
		return articles.size() > 0 ? new Article(articles.get(0)) : null;
	}

	/**
	 * @param _areaId the area, 0 for the groups without one
	 * @param _withEmptyGroups false: only groups that hold articles
	 */
	public ArrayList<ArticleGroup> getArticleGroups(long _areaId, boolean _withEmptyGroups) {
		// Only the area id is bound; the EXISTS clause matches article rows by column name. For
		// example, with _withEmptyGroups false, a group with no article rows is left out.
		return toGroups(readJSON(getDataset(GROUP_TABLE, "json", "WHERE areaid=?" + (_withEmptyGroups ? ""
				: " AND EXISTS (SELECT 1 FROM " + ARTICLE_TABLE + " WHERE groupid=" + GROUP_TABLE + "._id)"), "rowid",
				false, 0, String.valueOf(_areaId))));
	}

	/** @param _count at most this many, 0 for all */
	public ArrayList<Article> getArticles(ArticleGroup _group, int _count) {
		ArrayList<Article> retval = new ArrayList<Article>();
		// A _count of 0 gives no LIMIT.
		for (JSONObject json : readJSON(getDataset(ARTICLE_TABLE, "json", "WHERE groupid=?", "rowid", false, _count,
				String.valueOf(_group.getId())))) {
			retval.add(new Article(json));
		}
		return retval;
	}

	/** @return every area, then the groups that have no area */
	public ArrayList<ArticleGroup> getArticleAreasAndArticleGroupsWithoutArticleArea() {
		ArrayList<ArticleGroup> retval = toGroups(readJSON(getDataset(AREA_TABLE, "json", null, "rowid", false, 0)));
		// Only the area-0 groups that hold articles are appended after the areas.
		retval.addAll(getArticleGroups(0, false));
		return retval;
	}

	public void deleteAll() {
		// Each delete stands alone; there is no transaction around the three.
		del(ARTICLE_TABLE, null);
		del(GROUP_TABLE, null);
		del(AREA_TABLE, null);
	}

	private ArrayList<ArticleGroup> toGroups(ArrayList<JSONObject> _jsons) {
		ArrayList<ArticleGroup> retval = new ArrayList<ArticleGroup>();
		for (JSONObject json : _jsons) {
			retval.add(new ArticleGroup(json));
		}
		return retval;
	}
}
