package com.Renrivo.android.slitte.events;

/** The main screen has to be built again. */
public class OnReinitEvent
	{
	}
