package com.Renrivo.android.slitte.events;

/** The user checked in at the location. */
public class OnCheckedInEvent
	{
	}
