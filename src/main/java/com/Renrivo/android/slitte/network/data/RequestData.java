/*
 * Collects the head of a request through setters, which may be called in any order, and turns it
 * into a JSONObject in toJSON. The object keeps no other state, and toJSON can be called again
 * after more setters to build a fresh body.
 */
package com.Renrivo.android.slitte.network.data;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.DeviceData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The head of every request to the app's servers: {"AppName", "LocationID", "SiteID", "LanguageID",
 * "AppVersion", "DeviceData", and the user's "FBUserID", "FBAccessToken", "PersonID", "WebToken"
 * when set}.
 */
public class RequestData
	{
	private String		m_strAppName;
	/**
	 * Unset ints stay 0, and toJSON still writes them, so LocationID and LanguageID are always in
	 * the body.
	 */
	private int			m_iLocationID;
	private String		m_strFBUserId;
	private String		m_strFBAccessToken;
	private String		m_strPersonID;
	private String		m_strWebToken;
	private String		m_strAppVersion;
	private DeviceData	m_deviceData;
	private int			m_iLanguageId;
	private String		m_strSiteId;

	public void setAppName(String _appName)
		{
		m_strAppName = _appName;
		}

	public void setLocationID(int _locationID)
		{
		m_iLocationID = _locationID;
		}

	public void setFBUserId(String _fbUserId)
		{
		m_strFBUserId = _fbUserId;
		}

	public void setFBAccessToken(String _fbAccessToken)
		{
		m_strFBAccessToken = _fbAccessToken;
		}

	public void setPersonID(String _personID)
		{
		m_strPersonID = _personID;
		}

	public void setWebToken(String _webToken)
		{
		m_strWebToken = _webToken;
		}

	public void setAppVersion(String _appVersion)
		{
		m_strAppVersion = _appVersion;
		}

	public void setDeviceData(DeviceData _deviceData)
		{
		m_deviceData = _deviceData;
		}

	public void setLanguageId(int _languageId)
		{
		m_iLanguageId = _languageId;
		}

	public void setSiteId(String _siteId)
		{
		m_strSiteId = _siteId;
		}

	/** @return the request body; unset values are left out */
	public JSONObject toJSON()
		{
		JSONObject json = new JSONObject();
		try
			{
			// org.json's put with a null value removes the key instead of writing JSON null, so
			// each string never set is left out; the two ints are written even when 0.
			json.put("AppName", m_strAppName).put("LocationID", m_iLocationID).put("SiteID", m_strSiteId)
					.put("LanguageID", m_iLanguageId).put("AppVersion", m_strAppVersion)
					.put("FBUserID", m_strFBUserId).put("FBAccessToken", m_strFBAccessToken)
					.put("PersonID", m_strPersonID).put("WebToken", m_strWebToken);
			// DeviceData is nested as its own object and is added only when one was set.
			if (m_deviceData != null)
				json.put("DeviceData", m_deviceData.toJSON());
			}
		catch (JSONException e)
			{
			// The exception is only logged and the object built so far is returned, so callers
			// never get null.
			Logger.e(e.getMessage());
			}
		return json;
		}
	}
