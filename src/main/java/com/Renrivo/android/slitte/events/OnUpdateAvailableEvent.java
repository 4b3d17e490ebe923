package com.Renrivo.android.slitte.events;

/** The server has a newer app version. */
public class OnUpdateAvailableEvent
	{
	}
