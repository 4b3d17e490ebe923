/*
 * Holds a found device's name, MAC address and UUID strings, and converts them to a JSON object.
 */
package com.Renrivo.android.bluetooth.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A Bluetooth device found by a scan. */
public class Device
	{
	private final String			m_strName;
	private final String			m_strMacAddress;
	private final ArrayList<String>	m_alUUIDs;

	public Device(String _name, String _macAddress, ArrayList<String> _uuids)
		{
		m_strName = _name;
		m_strMacAddress = _macAddress;
		// A null list becomes an empty one, so getUUIDS and toJSON never see null.
		m_alUUIDs = _uuids != null ? _uuids : new ArrayList<String>();
		}

	public String getName()
		{
		return m_strName;
		}

	public String getMacAddress()
		{
		return m_strMacAddress;
		}

	public ArrayList<String> getUUIDS()
		{
		return m_alUUIDs;
		}

	/** @return {name, mac, uuids} as the page gets it */
	public JSONObject toJSON()
		{
		JSONObject json = new JSONObject();
		try
			{
			json.put("name", m_strName);
			json.put("mac", m_strMacAddress);
			// In org.json, putting a null value removes the key, so a null name or MAC is absent
			// from the result rather than null.
			json.put("uuids", new JSONArray(m_alUUIDs));
			}
		catch (JSONException e)
			{
			// After a failure the keys written so far remain, and the object is still returned.
			e.printStackTrace();
			}
		return json;
		}
	}
