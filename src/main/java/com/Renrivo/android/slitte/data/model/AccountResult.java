package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/** The answer to a card assignment: {"StatusText"}. */
public class AccountResult
	{
	private final String	m_strStatusText;

	public AccountResult(JSONObject _json)
		{
		// A missing key gives an empty string.
		m_strStatusText = _json.optString("StatusText");
		}

	public String getStatusText()
		{
		return m_strStatusText;
		}
	}
