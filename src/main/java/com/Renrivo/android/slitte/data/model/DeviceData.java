/*
 * Reads OS version, device model and a device identifier once at construction and returns them as
 * a fresh JSON object on each toJSON call.
 */
package com.Renrivo.android.slitte.data.model;

import android.content.Context;
import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.helpers.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** The device part of every request: {"SystemName", "SystemVersion", "UID", "Model"}. */
public class DeviceData
	{
	private final String	m_strSystemVersion	= Build.VERSION.RELEASE;
	private final String	m_strUID;
	private final String	m_strModel			= Build.MODEL;

	public DeviceData(Context _context)
		{
		m_strUID = DeviceIdentifier.getDeviceIdentifier(_context);
		}

	public JSONObject toJSON()
		{
		JSONObject json = new JSONObject();
		try
			{
			json.put("SystemName", "Android").put("SystemVersion", m_strSystemVersion).put("UID", m_strUID).put("Model", m_strModel);
			}
		catch (JSONException e)
			{
			// A failed put is only logged; the caller gets the object with the keys set before the
			// failure.
			Logger.e(e.getMessage());
			}
		return json;
		}
	}
