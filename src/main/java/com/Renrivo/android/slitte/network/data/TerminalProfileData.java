package com.Renrivo.android.slitte.network.data;

import org.json.JSONObject;

/** The location's terminal profile: {"CashPaymentCard" (card id that pays in cash)}. */
public class TerminalProfileData
	{
	private final String	m_strCashPaymentCard;

	public TerminalProfileData(JSONObject _json)
		{
		// isNull is checked first because optString turns a JSON null into the text "null". A
		// missing or null card gives null.
		m_strCashPaymentCard = _json.isNull("CashPaymentCard") ? null : _json.optString("CashPaymentCard");
		}

	public String getCashPaymentCard()
		{
		return m_strCashPaymentCard;
		}
	}
