/*
 * Holds a photo album's id and texts, parsed from server JSON or given directly, plus a list of
 * images set separately. Parcelling writes only the id, name, description and thumbnail. An album
 * read from a Parcel therefore has an empty image list until setImages is called.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A photo album: {"ID", "Name", "Description", "Thumbnail"}. A Parcel carries no images; they are
 * loaded from the database again.
 */
public class Album implements Parcelable
	{
	private long					m_lId;
	private String					m_strName;
	private String					m_strDescription;
	private String					m_strThumbnail;
	/**
	 * Starts empty, not null, so callers can iterate it before images are set.
	 */
	private ArrayList<AlbumImage>	m_alImages	= new ArrayList<>();

	private Album(long _id, String _name, String _description, String _thumbnail)
		{
		m_lId = _id;
		m_strName = _name;
		m_strDescription = _description;
		m_strThumbnail = _thumbnail;
		}

	public Album(JSONObject _json)
		{
		// A JSON null becomes a Java null, not the text "null" that optString would return. A
		// missing ID becomes 0.
		this(_json.optLong("ID"), _json.isNull("Name") ? null : _json.optString("Name"),
				_json.isNull("Description") ? null : _json.optString("Description"),
				_json.isNull("Thumbnail") ? null : _json.optString("Thumbnail"));
		}

	/** @return an album known only by its id and texts, e.g. from a ticker item */
	public static Album getDummyAlbum(long _id, String _name, String _description, String _thumbnail)
		{
		return new Album(_id, _name, _description, _thumbnail);
		}

	public long getId()
		{
		return m_lId;
		}

	public String getName()
		{
		return m_strName;
		}

	public String getDescription()
		{
		return m_strDescription;
		}

	public String getThumbnail()
		{
		return m_strThumbnail;
		}

	public ArrayList<AlbumImage> getImages()
		{
		return m_alImages;
		}

	public void setImages(ArrayList<AlbumImage> _images)
		{
		// Replaces the list reference, so later changes to the passed list show through this
		// album.
		m_alImages = _images;
		}

	@Override
	public int describeContents()
		{
		return 0;
		}

	@Override
	public void writeToParcel(Parcel _dest, int _flags)
		{
		// The write order here must match the read order in createFromParcel: id, name,
		// description, thumbnail.
		_dest.writeLong(m_lId);
		_dest.writeString(m_strName);
		_dest.writeString(m_strDescription);
		_dest.writeString(m_strThumbnail);
		}

	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>()
		{
		@Override
		public Album createFromParcel(Parcel _in)
			{
			return new Album(_in.readLong(), _in.readString(), _in.readString(), _in.readString());
			}

		@Override
		public Album[] newArray(int _size)
			{
			return new Album[_size];
			}
		};
	}
