/*
 * Carries one flag, fixed at construction, telling whether the login succeeded.
 */
package com.Renrivo.android.slitte.events;

/** A login finished. */
public class OnLoggedInEvent
	{
	private final boolean	m_bSuccess;

	public OnLoggedInEvent(boolean _success)
		{
		m_bSuccess = _success;
		}

	public boolean isSuccess()
		{
		return m_bSuccess;
		}
	}
