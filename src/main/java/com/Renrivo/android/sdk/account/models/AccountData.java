/*
 * Reads a person's account from the service's JSON once and keeps the values for read-only access.
 */
package com.Renrivo.android.sdk.account.models;

import org.json.JSONObject;

/** A person's account: {"PersonID", "AvailableAmount" (cents), "PayByAppUsed"}. */
public class AccountData
	{
	private final String	m_strPersonID;
	private final int		m_iAvailableAmount;
	private final boolean	m_bPayByAppUsed;

	public AccountData(JSONObject _json)
		{
		// isNull is true both for a missing key and for JSON null, so either gives a null id. A
		// missing amount reads as 0, and a missing flag as false.
		m_strPersonID = _json.isNull("PersonID") ? null : _json.optString("PersonID");
		m_iAvailableAmount = _json.optInt("AvailableAmount");
		m_bPayByAppUsed = _json.optBoolean("PayByAppUsed");
		}

	public String getPersonID()
		{
		return m_strPersonID;
		}

	public int getAvailableAmount()
		{
		return m_iAvailableAmount;
		}

	public boolean isPayByAppUsed()
		{
		return m_bPayByAppUsed;
		}
	}
