package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.helpers.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** A pick-up or delivery time offered by the order service: {"Time" (UTC seconds), "Text" (shown)}. */
public class TKWYTime
	{
	private final long		m_lTime;
	private final String	m_strText;

	public TKWYTime(JSONObject _json)
		{
		// UTC seconds; a missing key gives 0. Text is null when missing or JSON null.
		m_lTime = _json.optLong("Time");
		m_strText = _json.isNull("Text") ? null : _json.optString("Text");
		}

	public long getTime()
		{
		return m_lTime;
		}

	public String getText()
		{
		return m_strText;
		}

	public JSONObject toJSON()
		{
		JSONObject json = new JSONObject();
		try
			{
			// A null text is left out by put, and the JSON constructor reads it back as null.
			json.put("Time", m_lTime).put("Text", m_strText);
			}
		catch (JSONException e)
			{
			Logger.e(e.getMessage());
			}
		return json;
		}
	}
