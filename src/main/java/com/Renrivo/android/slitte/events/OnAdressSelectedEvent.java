package com.Renrivo.android.slitte.events;

/** The order address (OrderArticleResManager.getTKWYAddress) was set. */
public class OnAdressSelectedEvent
	{
	}
