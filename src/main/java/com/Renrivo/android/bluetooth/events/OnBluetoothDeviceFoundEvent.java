/*
 * An immutable event carrying the single Device that a scan reported.
 */
package com.Renrivo.android.bluetooth.events;

import com.Renrivo.android.bluetooth.models.Device;

/** A scan found a device. */
public class OnBluetoothDeviceFoundEvent
	{
	private final Device	m_device;

	public OnBluetoothDeviceFoundEvent(Device _device)
		{
		m_device = _device;
		}

	public Device getDevice()
		{
		return m_device;
		}
	}
