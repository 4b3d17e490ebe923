package com.Renrivo.android.sdk.account.models;

import org.json.JSONObject;

/** The status of an account service answer: {"Code" (0 = success)}. */
public class StatusCode
	{
	private final int		m_iCode;

	public StatusCode(JSONObject _json)
		{
		// A missing Code reads as -1, so it counts as failure.
		m_iCode = _json.optInt("Code", -1);
		}

	public boolean isSuccess()
		{
		return m_iCode == 0;
		}

	/** @return the "StatusCode" of the answer, null if it has none */
	public static StatusCode of(JSONObject _response)
		{
		// Null when StatusCode is missing or not an object; check for null before calling
		// isSuccess().
		JSONObject json = _response.optJSONObject("StatusCode");
		return json == null ? null : new StatusCode(json);
		}
	}
