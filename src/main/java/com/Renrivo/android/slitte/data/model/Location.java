package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/** The location the app belongs to: {"FacebookID" (its Facebook place for check-ins)}. */
public class Location
	{
	private final String	m_strFaceBookId;

	public Location(JSONObject _json)
		{
		// Null when the key is missing or JSON null, never the text "null".
		m_strFaceBookId = _json.isNull("FacebookID") ? null : _json.optString("FacebookID");
		}

	public String getFaceBookId()
		{
		return m_strFaceBookId;
		}
	}
