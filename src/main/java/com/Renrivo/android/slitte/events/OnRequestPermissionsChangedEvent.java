/*
 * Reports one boolean outcome of a permission request, fixed at construction.
 */
package com.Renrivo.android.slitte.events;

/** A permission request finished. */
public class OnRequestPermissionsChangedEvent
	{
	private final boolean	m_bSuccess;

	public OnRequestPermissionsChangedEvent(Boolean _success)
		{
		// A null result counts as failure instead of being unboxed, which would throw.
		m_bSuccess = _success != null && _success;
		}

	public boolean isSuccess()
		{
		return m_bSuccess;
		}
	}
