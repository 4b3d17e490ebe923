package com.Renrivo.android.slitte.events;

/** Asks for a camera picture. */
public class OnTakeASelfie
	{
	}
