package com.Renrivo.android.sdk.account.models.request;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for the last bookings of the account behind the web token: {"WebToken", "Count"}. */
public class AccountDataBookingsRequest
	{
	private final String	m_strWebToken;
	private final int		m_iCount;

	public AccountDataBookingsRequest(String _webToken, int _count)
		{
		m_strWebToken = _webToken;
		m_iCount = _count;
		}

	public JSONObject toJson() throws JSONException
		{
		// A null web token leaves the key out, because put() with null removes it.
		return new JSONObject().put("WebToken", m_strWebToken).put("Count", m_iCount);
		}
	}
