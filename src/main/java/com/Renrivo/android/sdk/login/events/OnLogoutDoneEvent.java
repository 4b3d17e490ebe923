package com.Renrivo.android.sdk.login.events;

/** The Facebook logout finished. */
public class OnLogoutDoneEvent
	{
	}
