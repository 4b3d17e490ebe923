package com.Renrivo.android.slitte.events;

/** The web view debugging setting changed. */
public class OnWebViewDebuggingChanged
	{
	}
