/*
 * A singleton manager over two tables. albums holds each album's id, name and full server JSON.
 * albumimages holds one JSON row per image, keyed by album id. addAlbum writes an album and its
 * images in one transaction. The getters read the JSON back through getDataset and readJSON and
 * rebuild Album and AlbumImage objects.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The photo albums and their images, in the order the server sent them.
 */
public class DBAlbumsManager extends DBBaseManager {
	public static final String ALBUM_TABLE = "albums";
	public static final String ALBUM_IMAGE_TABLE = "albumimages";

	private static DBAlbumsManager INSTANCE = null;

	public static synchronized DBAlbumsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBAlbumsManager();
		}
		return INSTANCE;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		// CREATE TABLE IF NOT EXISTS lets onUpgrade reuse this method while keeping stored rows.
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + ALBUM_TABLE + " (_id integer primary key, name text, json text)");
		// albumimages has no key; duplicates are kept out only because addAlbum deletes an album's
		// images before inserting new ones.
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + ALBUM_IMAGE_TABLE + " (albumid integer, json text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		onCreateTable(_database);
	}

	/**
	 * Stores an album as the server sends it; its "Images" array replaces the album's images.
	 */
	public void addAlbum(JSONObject _album) {
		Album album = new Album(_album);
		open();
		database.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("_id", album.getId());
			cv.put("name", album.getName());
			cv.put("json", _album.toString());
			// _id is an integer primary key and so is the rowid; a re-sent album replaces the row
			// with the same id.
			database.insertWithOnConflict(ALBUM_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			// Old images are removed first, so the stored list becomes exactly the new Images
			// array; a missing array leaves the album with no images.
			database.delete(ALBUM_IMAGE_TABLE, "albumid=?", new String[] { String.valueOf(album.getId()) });
			JSONArray images = _album.optJSONArray("Images");
			for (int i = 0; images != null && i < images.length(); i++) {
				ContentValues cvImage = new ContentValues();
				cvImage.put("albumid", album.getId());
				// Every Images entry must be an object: a non-object entry yields null here, and
				// the resulting exception ends the transaction before setTransactionSuccessful.
				cvImage.put("json", images.optJSONObject(i).toString());
				database.insert(ALBUM_IMAGE_TABLE, null, cvImage);
			}
			database.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful, endTransaction rolls back, so any exception above
			// leaves the previous album and images unchanged.
			database.endTransaction();
		}
	}

	public ArrayList<Album> getAlbums() {
		// Here rowid is the _id column, so albums come back in ascending id order.
		return readAlbums(getDataset(ALBUM_TABLE, "json", null, "rowid", false, 0));
	}

	public Album getAlbum(long _id) {
		// _id is unique, so at most one row can match.
		ArrayList<Album> albums = readAlbums(getDataset(ALBUM_TABLE, "json", "WHERE _id=?", null, false, 1,
				String.valueOf(_id)));
		return albums.size() > 0 ? albums.get(0) : null;
	}

	public Album getAlbum(String _name) {
		// name is not unique; when several albums share a name, one of them is returned in no
		// defined order.
		ArrayList<Album> albums = readAlbums(getDataset(ALBUM_TABLE, "json", "WHERE name=?", null, false, 1,
				String.valueOf(_name)));
		return albums.size() > 0 ? albums.get(0) : null;
	}

	public ArrayList<AlbumImage> getAlbumImages(long _albumId) {
		ArrayList<AlbumImage> retval = new ArrayList<AlbumImage>();
		// albumimages has no integer primary key, so its rowid follows insertion order, which is
		// the order of the Images array.
		for (JSONObject json : readJSON(getDataset(ALBUM_IMAGE_TABLE, "json", "WHERE albumid=?", "rowid", false, 0,
				String.valueOf(_albumId)))) {
			retval.add(new AlbumImage(json));
		}
		return retval;
	}

	public void deleteAll() {
		// These are two separate deletes, not one transaction, and each opens the database itself.
		del(ALBUM_IMAGE_TABLE, null);
		del(ALBUM_TABLE, null);
	}

	private ArrayList<Album> readAlbums(Cursor _cursor) {
		ArrayList<Album> retval = new ArrayList<Album>();
		for (JSONObject json : readJSON(_cursor)) {
			retval.add(new Album(json));
		}
		return retval;
	}
}
