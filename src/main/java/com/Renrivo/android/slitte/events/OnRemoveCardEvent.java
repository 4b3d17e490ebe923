package com.Renrivo.android.slitte.events;

/** The current customer card was removed. */
public class OnRemoveCardEvent
	{
	}
