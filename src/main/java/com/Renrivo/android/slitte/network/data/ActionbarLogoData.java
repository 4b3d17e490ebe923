/*
 * Immutable holder that Gson maps to and from a JSON object with the keys url and timestamp; the
 * constructor sets both values and the getters only return them.
 */
package com.Renrivo.android.slitte.network.data;

import com.google.gson.annotations.SerializedName;

/** The action bar logo (Gson, pref PREF_ACTIONBAR_LOGO_IMAGE_DATA): {"url", "timestamp"}. */
public class ActionbarLogoData
	{
	@SerializedName("url")
	private String	m_strUrl;
	@SerializedName("timestamp")
	private long	m_lTimestamp;

	public ActionbarLogoData(String _url, long _timestamp)
		{
		m_strUrl = _url;
		m_lTimestamp = _timestamp;
		}

	public String getUrl()
		{
		return m_strUrl;
		}

	public long getTimestamp()
		{
		return m_lTimestamp;
		}
	}
