/*
 * Models one ticker item read from server JSON and carries it between Android components as a
 * Parcelable. Parceling goes through toJSON, which writes the keys the JSON constructor reads, so
 * a field added to one must be added to the other or it is lost in transit. The two UI fields
 * (animated, placeholder) are not part of the JSON and travel as extra bytes after it. Identity in
 * lists and sets rests on the id alone.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.helpers.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A ticker item: news, event (type 2/-2), shared (60), video (70), detail page (80), album (90),
 * a pending order (OrderNo > 0) or an ad banner (AdBannerType 1 permanent, 2 changing). Times are
 * UTC seconds. Two items are equal when their ids are.
 */
public class News implements Parcelable
	{
	/**
	 * Stored as the ordinal in m_iImagePosition, so reordering these constants changes how stored
	 * positions read.
	 */
	public enum eImagePosition
		{
		TOP, LEFT, BOTTOM, RIGHT, NONE
		}

	public static final int	AD_BANNER_PERMANENT	= 1;
	public static final int	AD_BANNER_CHANGING	= 2;

	private long					m_lId;
	private int						m_iType;
	private String					m_strName;
	private String					m_strMessage;
	private String					m_strDescription;
	private String					m_strCaption;
	private String					m_strUrl;
	private ArrayList<NewsImage>	m_alImages			= new ArrayList<>();
	/**
	 * Ordinal of eImagePosition; defaults to NONE, which is 4.
	 */
	private int						m_iImagePosition	= eImagePosition.NONE.ordinal();
	private long					m_lCreationTimestamp;
	private long					m_lExpirationTimestamp;
	private long					m_lEventStartTime;
	private int						m_iOrderNo;
	private long					m_lOrderId;
	private String					m_strPickupTime;
	private long					m_lAlbumID;
	private int						m_iAdBannerType;
	private boolean					m_bIsAdBannerWebView;
	private int						m_iAdBannerWebViewHeight;
	/**
	 * UI state only: not part of the JSON, kept across parcels as separate bytes by writeToParcel.
	 */
	private boolean					m_bHasAnimated;
	private boolean					m_bIsPlaceholder;

	public News()
		{
		}

	public News(JSONObject _json)
		{
		m_lId = _json.optLong("ID");
		m_iType = _json.optInt("Type");
		m_strName = optString(_json, "Name");
		m_strMessage = optString(_json, "Message");
		m_strDescription = optString(_json, "Description");
		m_strCaption = optString(_json, "Caption");
		m_strUrl = optString(_json, "URL");
		JSONArray jsonImages = _json.optJSONArray("Images");
		for (int i = 0; jsonImages != null && i < jsonImages.length(); i++)
			if (jsonImages.optJSONObject(i) != null)
				m_alImages.add(new NewsImage(jsonImages.optJSONObject(i)));
		// Out-of-range positions fall back to NONE, e.g. 7 or -1 gives 4, so getImagePosition can
		// always index eImagePosition.values().
		int iPosition = _json.optInt("ImagePosition", eImagePosition.NONE.ordinal());
		m_iImagePosition = iPosition >= 0 && iPosition < eImagePosition.values().length ? iPosition : eImagePosition.NONE.ordinal();
		// Missing timestamps read as 0.
		m_lCreationTimestamp = _json.optLong("CreationTime");
		m_lExpirationTimestamp = _json.optLong("ExpirationTime");
		m_lEventStartTime = _json.optLong("EventStartTime");
		m_iOrderNo = _json.optInt("OrderNo");
		m_lOrderId = _json.optLong("OrderID");
		m_strPickupTime = optString(_json, "PickupTime");
		m_lAlbumID = _json.optLong("AlbumID");
		m_iAdBannerType = _json.optInt("AdBannerType");
		m_bIsAdBannerWebView = _json.optBoolean("IsAdBannerWebView");
		m_iAdBannerWebViewHeight = _json.optInt("AdBannerWebViewHeight");
		}

	/**
	 * Both a JSON null and a missing key give null here, whereas plain optString would give "null"
	 * or "".
	 */
	private static String optString(JSONObject _json, String _key)
		{
		return _json.isNull(_key) ? null : _json.optString(_key);
		}

	/** @return the item in the keys of the JSON constructor */
	public JSONObject toJSON()
		{
		JSONObject json = new JSONObject();
		try
			{
			JSONArray jsonImages = new JSONArray();
			for (NewsImage image : m_alImages)
				jsonImages.put(image.toJSON());
			// Null strings are put as null, which org.json treats as removing the key; the JSON
			// constructor then reads them back as null.
			json.put("ID", m_lId).put("Type", m_iType).put("Name", m_strName).put("Message", m_strMessage)
					.put("Description", m_strDescription).put("Caption", m_strCaption).put("URL", m_strUrl)
					.put("Images", jsonImages).put("ImagePosition", m_iImagePosition)
					.put("CreationTime", m_lCreationTimestamp).put("ExpirationTime", m_lExpirationTimestamp)
					.put("EventStartTime", m_lEventStartTime).put("OrderNo", m_iOrderNo).put("OrderID", m_lOrderId)
					.put("PickupTime", m_strPickupTime).put("AlbumID", m_lAlbumID).put("AdBannerType", m_iAdBannerType)
					.put("IsAdBannerWebView", m_bIsAdBannerWebView).put("AdBannerWebViewHeight", m_iAdBannerWebViewHeight);
			}
		catch (JSONException e)
			{
			// Only logged; on failure the object holds the keys put before it.
			Logger.e(e.getMessage());
			}
		return json;
		}

	public long getId()
		{
		return m_lId;
		}

	public int getType()
		{
		return m_iType;
		}

	public String getName()
		{
		return m_strName;
		}

	public String getMessage()
		{
		return m_strMessage;
		}

	public String getDescription()
		{
		return m_strDescription;
		}

	public String getCaption()
		{
		return m_strCaption;
		}

	public String getUrl()
		{
		return m_strUrl;
		}

	/**
	 * Returns the live list of NewsImage objects with their sizes, not bare URLs.
	 */
	public ArrayList<NewsImage> getImageUrls()
		{
		return m_alImages;
		}

	public int getImagePosition()
		{
		return m_iImagePosition;
		}

	public long getCreationTimestamp()
		{
		return m_lCreationTimestamp;
		}

	/** @return the creation time as local "dd.MM.yyyy HH:mm" */
	public String getFormatedTime()
		{
		// Seconds are turned into milliseconds and formatted in the device time zone, e.g. 0 gives
		// 01.01.1970 01:00 in a UTC+1 zone.
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date(m_lCreationTimestamp * 1000L));
		}

	public long getExpirationTimestamp()
		{
		return m_lExpirationTimestamp;
		}

	public long getEventStartTime()
		{
		return m_lEventStartTime;
		}

	public void setEventStartTime(long _eventStartTime)
		{
		m_lEventStartTime = _eventStartTime;
		}

	public int getOrderNo()
		{
		return m_iOrderNo;
		}

	public long getOrderId()
		{
		return m_lOrderId;
		}

	public String getPickupTime()
		{
		return m_strPickupTime;
		}

	public long getAlbumID()
		{
		return m_lAlbumID;
		}

	public int getAdBannerType()
		{
		return m_iAdBannerType;
		}

	public boolean IsAdBannerWebView()
		{
		return m_bIsAdBannerWebView;
		}

	public int getAdBannerWebViewHeight()
		{
		return m_iAdBannerWebViewHeight;
		}

	public boolean isHasAnimated()
		{
		return m_bHasAnimated;
		}

	public void setHasAnimated(boolean _hasAnimated)
		{
		m_bHasAnimated = _hasAnimated;
		}

	public boolean isPlaceholder()
		{
		return m_bIsPlaceholder;
		}

	public void setIsPlaceholder(boolean _isPlaceholder)
		{
		m_bIsPlaceholder = _isPlaceholder;
		}

	@Override
	public boolean equals(Object _other)
		{
		// Every other field is ignored, so an updated copy of an item finds or replaces the old
		// one in lists and sets.
		return _other instanceof News && ((News) _other).getId() == m_lId;
		}

	@Override
	public int hashCode()
		{
		// Same fold as Long.hashCode, consistent with equals on the id.
		return (int) (m_lId ^ (m_lId >>> 32));
		}

	@Override
	public int describeContents()
		{
		return 0;
		}

	@Override
	public void writeToParcel(Parcel _dest, int _flags)
		{
		// The write order must match createFromParcel: JSON string, then the animated byte, then
		// the placeholder byte.
		_dest.writeString(toJSON().toString());
		_dest.writeByte((byte) (m_bHasAnimated ? 1 : 0));
		_dest.writeByte((byte) (m_bIsPlaceholder ? 1 : 0));
		}

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>()
		{
		@Override
		public News createFromParcel(Parcel _in)
			{
			News news;
			try
				{
				// Unparsable text gives an empty item with id 0, but both flag bytes are still
				// read so the parcel position stays correct.
				news = new News(new JSONObject(_in.readString()));
				}
			catch (JSONException e)
				{
				news = new News();
				}
			news.m_bHasAnimated = _in.readByte() != 0;
			news.m_bIsPlaceholder = _in.readByte() != 0;
			return news;
			}

		@Override
		public News[] newArray(int _size)
			{
			return new News[_size];
			}
		};
	}
