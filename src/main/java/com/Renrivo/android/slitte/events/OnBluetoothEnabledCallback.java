package com.Renrivo.android.slitte.events;

/** The user answered the request to enable Bluetooth. */
public class OnBluetoothEnabledCallback
	{
	}
