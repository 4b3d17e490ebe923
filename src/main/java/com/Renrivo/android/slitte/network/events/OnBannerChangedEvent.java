package com.Renrivo.android.slitte.network.events;

/** The ad banners were stored. */
public class OnBannerChangedEvent
	{
	}
