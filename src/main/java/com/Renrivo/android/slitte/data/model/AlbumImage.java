package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/** An image of a photo album: {"Source" (URL), "Name" (caption)}. */
public class AlbumImage
	{
	private final String	m_strSource;
	private final String	m_strName;

	public AlbumImage(JSONObject _json)
		{
		// A missing or JSON-null field gives Java null rather than a text from optString.
		m_strSource = _json.isNull("Source") ? null : _json.optString("Source");
		m_strName = _json.isNull("Name") ? null : _json.optString("Name");
		}

	public String getSource()
		{
		return m_strSource;
		}

	public String getName()
		{
		return m_strName;
		}
	}
