/*
 * Holds the order id and hold time of a reservation, fixed after construction; the copy
 * constructor duplicates both fields.
 */
package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/** A reservation at the order service: {"OrderID", "BlockTime" (seconds it is held)}. */
public class TKWYData
	{
	private final String	m_strOrderId;
	private final int		m_iBlockTime;

	public TKWYData(JSONObject _json)
		{
		// A null JSON object is accepted and gives an empty reservation: null id and block time 0.
		m_strOrderId = _json == null || _json.isNull("OrderID") ? null : _json.optString("OrderID");
		m_iBlockTime = _json == null ? 0 : _json.optInt("BlockTime");
		}

	public TKWYData(TKWYData _data)
		{
		m_strOrderId = _data.m_strOrderId;
		m_iBlockTime = _data.m_iBlockTime;
		}

	public String getOrderId()
		{
		return m_strOrderId;
		}

	public int getBlockTime()
		{
		return m_iBlockTime;
		}
	}
