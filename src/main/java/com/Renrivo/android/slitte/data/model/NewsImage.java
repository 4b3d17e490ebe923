/*
 * Holds one image reference with its width and height; toJSON writes the keys the constructor
 * reads, so News can round-trip it through a parcel.
 */
package com.Renrivo.android.slitte.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An image of a news item: {"URL", "Width", "Height"}. */
public class NewsImage
	{
	private final String	m_strURL;
	private final int		m_iWidth;
	private final int		m_iHeight;

	public NewsImage(JSONObject _json)
		{
		m_strURL = _json.isNull("URL") ? null : _json.optString("URL");
		m_iWidth = _json.optInt("Width");
		m_iHeight = _json.optInt("Height");
		}

	public String getURL()
		{
		return m_strURL;
		}

	public int getWidth()
		{
		return m_iWidth;
		}

	public int getHeight()
		{
		return m_iHeight;
		}

	public JSONObject toJSON() throws JSONException
		{
		// Throws rather than logging, so News.toJSON handles the failure for the whole item.
		return new JSONObject().put("URL", m_strURL).put("Width", m_iWidth).put("Height", m_iHeight);
		}
	}
