package com.Renrivo.android.slitte.events;

/** The account data of the logged-in person was loaded or cleared. */
public class OnAccountDataLoaded
	{
	}
