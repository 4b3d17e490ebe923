package com.Renrivo.android.sdk.account.models.request;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for the account of the person behind the web token, or of the location's person: {"WebToken", "LocationPersonID"}. */
public class AccountDataRequest
	{
	private final String	m_strWebToken;
	private final String	m_strLocationPersonId;

	public AccountDataRequest(String _webToken, String _locationPersonId)
		{
		m_strWebToken = _webToken;
		m_strLocationPersonId = _locationPersonId;
		}

	public JSONObject toJson() throws JSONException
		{
		// Either value may be null; put() with null drops that key.
		return new JSONObject().put("WebToken", m_strWebToken).put("LocationPersonID", m_strLocationPersonId);
		}
	}
