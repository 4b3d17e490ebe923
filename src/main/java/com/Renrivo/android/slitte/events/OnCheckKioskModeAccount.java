package com.Renrivo.android.slitte.events;

/** The kiosk mode account has to be checked again. */
public class OnCheckKioskModeAccount
	{
	}
