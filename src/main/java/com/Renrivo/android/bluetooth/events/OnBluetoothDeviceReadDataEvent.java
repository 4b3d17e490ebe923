package com.Renrivo.android.bluetooth.events;

/** Data read from the connected device. */
public class OnBluetoothDeviceReadDataEvent
	{
	private final String	m_strData;

	/**
	 * Stored as passed, null included.
	 */
	public OnBluetoothDeviceReadDataEvent(String _data)
		{
		m_strData = _data;
		}

	public String getData()
		{
		return m_strData;
		}
	}
