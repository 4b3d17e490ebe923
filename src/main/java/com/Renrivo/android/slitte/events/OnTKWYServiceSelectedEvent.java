package com.Renrivo.android.slitte.events;

/** An order service was selected. */
public class OnTKWYServiceSelectedEvent
	{
	}
