/*
 * Parses a bookings answer into its status and a list of Booking objects.
 */
package com.Renrivo.android.sdk.account.models.response;

import com.Renrivo.android.sdk.account.models.StatusCode;
import com.Renrivo.android.slitte.data.model.Booking;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The answer to "Bookings": {"StatusCode": {..}, "Data": [Booking]}. */
public class AccountDataBookingsResponse
	{
	private final StatusCode			m_statusCode;
	private final ArrayList<Booking>	m_alBookings	= new ArrayList<>();

	public AccountDataBookingsResponse(JSONObject _json)
		{
		// Null when the answer has no StatusCode object.
		m_statusCode = StatusCode.of(_json);
		JSONArray jsonBookings = _json.optJSONArray("Data");
		// A missing Data array gives an empty list, and entries that are not JSON objects are
		// skipped.
		for (int i = 0; jsonBookings != null && i < jsonBookings.length(); i++)
			if (jsonBookings.optJSONObject(i) != null)
				m_alBookings.add(new Booking(jsonBookings.optJSONObject(i)));
		}

	public StatusCode getStatusCode()
		{
		return m_statusCode;
		}

	public ArrayList<Booking> getBookings()
		{
		// Returns the internal list itself, so changes made by the caller show up here.
		return m_alBookings;
		}
	}
