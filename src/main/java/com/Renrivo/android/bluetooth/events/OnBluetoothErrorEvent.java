/*
 * An immutable event whose only content is the error text.
 */
package com.Renrivo.android.bluetooth.events;

/** A Bluetooth operation failed. */
public class OnBluetoothErrorEvent
	{
	private final String	m_strError;

	public OnBluetoothErrorEvent(String _error)
		{
		m_strError = _error;
		}

	public String getError()
		{
		return m_strError;
		}
	}
