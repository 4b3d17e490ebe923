/*
 * Reports the end of a data update: whether it succeeded and which data type it covered, so
 * subscribers such as list tapps can reload only for the types they show.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.Globals;

/** A data update of the given type finished. */
public class OnUpdateCompleteEvent
	{
	private final boolean	m_bSuccess;
	private final Globals.eDataTypes	m_dataType;

	public OnUpdateCompleteEvent(boolean _success, Globals.eDataTypes _dataType)
		{
		m_bSuccess = _success;
		m_dataType = _dataType;
		}

	public boolean isSuccess()
		{
		return m_bSuccess;
		}

	public Globals.eDataTypes getDataType()
		{
		return m_dataType;
		}
	}
