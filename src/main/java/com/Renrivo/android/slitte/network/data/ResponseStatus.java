/*
 * Reads the status of a server answer once, in the constructor, from its StatusCode and
 * StatusMessage keys.
 */
package com.Renrivo.android.slitte.network.data;

import org.json.JSONObject;

/** A server answer's status: {"StatusCode", "StatusMessage"}. */
public class ResponseStatus
	{
	private final int		m_iStatusCode;
	private final String	m_strStatusMessage;

	public ResponseStatus(JSONObject _json)
		{
		// A missing or non-numeric StatusCode gives -1, so callers can tell it apart from a real
		// code.
		m_iStatusCode = _json.optInt("StatusCode", -1);
		// A missing StatusMessage gives an empty string, not null.
		m_strStatusMessage = _json.optString("StatusMessage");
		}

	public int getStatusCode()
		{
		return m_iStatusCode;
		}

	public String getStatusMessage()
		{
		return m_strStatusMessage;
		}
	}
