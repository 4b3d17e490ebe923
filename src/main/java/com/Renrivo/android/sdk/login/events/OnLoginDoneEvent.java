/*
 * Carries whether the Facebook login succeeded; a null result counts as failure.
 */
package com.Renrivo.android.sdk.login.events;

/** The Facebook login finished. */
public class OnLoginDoneEvent
	{
	private final boolean	m_bSuccess;

	public OnLoginDoneEvent(Boolean _success)
		{
		m_bSuccess = _success != null && _success;
		}

	public boolean isSuccess()
		{
		return m_bSuccess;
		}
	}
