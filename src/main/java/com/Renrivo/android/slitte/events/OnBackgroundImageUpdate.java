package com.Renrivo.android.slitte.events;

/** A new background image file was stored. */
public class OnBackgroundImageUpdate
	{
	}
