package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/**
 * A card holder: {"PersonID", "Name", "RFID", "CardType" ("CREDIT" = coupon card, else money
 * account), "AmountAvailable", "AccountBalance" (cents)}. Its balance counts as stale a minute after
 * it was loaded.
 */
public class PersonData
	{
	/**
	 * 60 * 1000 = 60 000 ms, one minute.
	 */
	public static final long	MAX_AGE_MS	= 60 * 1000L;

	private final String	m_strPersonId;
	private final String	m_strName;
	private final String	m_strRfid;
	private final String	m_strCardType;
	private final int		m_iAmountAvailable;
	private final int		m_iAccountBalance;
	/**
	 * Taken when the JSON is parsed, not when the server produced the data.
	 */
	private final long		m_lLoadedAt	= System.currentTimeMillis();

	public PersonData(JSONObject _json)
		{
		m_strPersonId = _json.isNull("PersonID") ? null : _json.optString("PersonID");
		m_strName = _json.isNull("Name") ? null : _json.optString("Name");
		m_strRfid = _json.isNull("RFID") ? null : _json.optString("RFID");
		// A missing key gives "". A JSON null would give the text "null", because isNull is not
		// checked here.
		m_strCardType = _json.optString("CardType");
		m_iAmountAvailable = _json.optInt("AmountAvailable");
		m_iAccountBalance = _json.optInt("AccountBalance");
		}

	public String getPersonId()
		{
		return m_strPersonId;
		}

	public String getName()
		{
		return m_strName;
		}

	public String getRfid()
		{
		return m_strRfid;
		}

	/** @return never null ("" if unknown) */
	public String getCardType()
		{
		return m_strCardType;
		}

	public int getAmountAvailable()
		{
		return m_iAmountAvailable;
		}

	public int getAccountBalance()
		{
		return m_iAccountBalance;
		}

	public boolean isTimeStampDeprecated()
		{
		// Strictly greater: data exactly 60 000 ms old still counts as fresh. The wall clock is
		// used, so changing the device time shifts this.
		return System.currentTimeMillis() - m_lLoadedAt > MAX_AGE_MS;
		}
	}
