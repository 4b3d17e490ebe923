package com.Renrivo.android.slitte.events;

/** The linked accounts changed. */
public class OnLinkedAccountsEvent
	{
	}
