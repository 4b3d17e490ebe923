/*
 * Reads the location data JSON once into final fields, using defaults for missing or unusable
 * keys.
 */
package com.Renrivo.android.slitte.json;

import org.json.JSONObject;

/**
 * The "LocationData" of the location: {"CheckInNotice", "MaxCheckindistance" (metres, 0 = no
 * check-in by distance), "Latitude", "Longitude", "FacebookID", "ChaynsProLicence"}.
 */
public class JsonLocationDataModel
	{
	private final String	m_strCheckInNotice;
	private final double	m_dMaxCheckindistance;
	private final double	m_dLatitude;
	private final double	m_dLongitude;
	private final String	m_strFacebookID;
	private final int		m_iChaynsProLicence;

	public JsonLocationDataModel(JSONObject _json)
		{
		// An absent or JSON-null notice becomes Java null rather than the text "null".
		m_strCheckInNotice = _json.isNull("CheckInNotice") ? null : _json.optString("CheckInNotice");
		// Missing or non-numeric values become 0, so a location without a position reads as 0,0.
		m_dMaxCheckindistance = _json.optDouble("MaxCheckindistance", 0);
		m_dLatitude = _json.optDouble("Latitude", 0);
		m_dLongitude = _json.optDouble("Longitude", 0);
		m_strFacebookID = _json.isNull("FacebookID") ? null : _json.optString("FacebookID");
		// optInt without a default gives 0 when the key is absent or not a number.
		m_iChaynsProLicence = _json.optInt("ChaynsProLicence");
		}

	public String getCheckInNotice()
		{
		return m_strCheckInNotice;
		}

	public double getMaxCheckindistance()
		{
		return m_dMaxCheckindistance;
		}

	public double getLatitude()
		{
		return m_dLatitude;
		}

	public double getLongitude()
		{
		return m_dLongitude;
		}

	public String getFacebookID()
		{
		return m_strFacebookID;
		}

	public int getChaynsProLicence()
		{
		return m_iChaynsProLicence;
		}
	}
