package com.Renrivo.android.slitte.events;

/** Google Play services could not connect. */
public class OnGoogleApiClientConnectionFailed
	{
	private final int	m_iErrorCode;

	/**
	 * The code is passed on as received; no range is checked.
	 */
	public OnGoogleApiClientConnectionFailed(int _errorCode)
		{
		m_iErrorCode = _errorCode;
		}

	public int getErrorCode()
		{
		return m_iErrorCode;
		}
	}
