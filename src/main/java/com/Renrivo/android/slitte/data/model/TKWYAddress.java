/*
 * Holds a delivery address whose every text field is kept non-null: defaults are empty strings,
 * JSON values come through optString, and each setter turns null into empty text. This lets
 * isNotComplete and toJSON work without null checks. toJSON writes the same keys the JSON
 * constructor reads, so an address can be stored and rebuilt.
 */
package com.Renrivo.android.slitte.data.model;

import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery address: {"Name", "Address" (street and number), "ZipCode", "City", "GPSAddress",
 * "Latitude", "Longitude"}; missing texts read as "".
 */
public class TKWYAddress
	{
	private String	m_strName		= "";
	private String	m_strAddress	= "";
	private String	m_strZipCode	= "";
	private String	m_strCity		= "";
	private String	m_strGPSAddress	= "";
	private String	m_strLatitude	= "";
	private String	m_strLongitude	= "";

	public TKWYAddress()
		{
		}

	public TKWYAddress(JSONObject _json)
		{
		// optString yields empty text for a missing key, so a partial object still gives a usable
		// address.
		m_strName = _json.optString("Name");
		m_strAddress = _json.optString("Address");
		m_strZipCode = _json.optString("ZipCode");
		m_strCity = _json.optString("City");
		m_strGPSAddress = _json.optString("GPSAddress");
		m_strLatitude = _json.optString("Latitude");
		m_strLongitude = _json.optString("Longitude");
		}

	public JSONObject toJSON()
		{
		JSONObject json = new JSONObject();
		try
			{
			json.put("Name", m_strName).put("Address", m_strAddress).put("ZipCode", m_strZipCode).put("City", m_strCity)
					.put("GPSAddress", m_strGPSAddress).put("Latitude", m_strLatitude).put("Longitude", m_strLongitude);
			}
		catch (JSONException e)
			{
			// Only logged; the caller then gets the keys put before the failure.
			Logger.e(e.getMessage());
			}
		return json;
		}

	/** @return true while street, zip code or city is missing */
	public boolean isNotComplete()
		{
		// Name and GPS fields do not count: e.g. street "Main 1", zip "12345" and an empty city
		// give true.
		return TextUtils.isEmpty(m_strAddress) || TextUtils.isEmpty(m_strZipCode) || TextUtils.isEmpty(m_strCity);
		}

	public String getName()
		{
		return m_strName;
		}

	public void setName(String _name)
		{
		// Null is stored as empty text to keep the non-null rule; the other setters do the same.
		m_strName = _name != null ? _name : "";
		}

	public String getAddress()
		{
		return m_strAddress;
		}

	public void setAddress(String _address)
		{
		m_strAddress = _address != null ? _address : "";
		}

	public String getZipCode()
		{
		return m_strZipCode;
		}

	public void setZipCode(String _zipCode)
		{
		m_strZipCode = _zipCode != null ? _zipCode : "";
		}

	public String getCity()
		{
		return m_strCity;
		}

	public void setCity(String _city)
		{
		m_strCity = _city != null ? _city : "";
		}

	public void setGPSAddress(String _gpsAddress)
		{
		m_strGPSAddress = _gpsAddress != null ? _gpsAddress : "";
		}

	public void setLatitude(String _latitude)
		{
		m_strLatitude = _latitude != null ? _latitude : "";
		}

	public void setLongitude(String _longitude)
		{
		m_strLongitude = _longitude != null ? _longitude : "";
		}
	}
