package com.Renrivo.android.slitte.network.events;

/** The ticker news were stored. */
public class OnTickerChangedEvent
	{
	}
