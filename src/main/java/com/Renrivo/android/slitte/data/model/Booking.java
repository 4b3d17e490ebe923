package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/** A booking on a card or an open (unpaid) booking: {"Time" (UTC seconds), "Text", "Amount" (cents), "PersonID"}. */
public class Booking
	{
	private final long		m_lTime;
	private final String	m_strText;
	private final int		m_iAmount;
	private final String	m_strPersonId;

	public Booking(JSONObject _json)
		{
		// Time is in UTC seconds and Amount in cents; a missing key gives 0. Text and PersonID are
		// null when missing or JSON null.
		m_lTime = _json.optLong("Time");
		m_strText = _json.isNull("Text") ? null : _json.optString("Text");
		m_iAmount = _json.optInt("Amount");
		m_strPersonId = _json.isNull("PersonID") ? null : _json.optString("PersonID");
		}

	public long getTime()
		{
		return m_lTime;
		}

	public String getText()
		{
		return m_strText;
		}

	public int getAmount()
		{
		return m_iAmount;
		}

	public String getPersonId()
		{
		return m_strPersonId;
		}
	}
