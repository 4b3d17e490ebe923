package com.Renrivo.android.slitte.events;

/** An order was sent. */
public class OnSendOrderCompleteEvent
	{
	}
