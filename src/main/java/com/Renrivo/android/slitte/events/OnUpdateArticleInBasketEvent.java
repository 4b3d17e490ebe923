package com.Renrivo.android.slitte.events;

/** The basket changed. */
public class OnUpdateArticleInBasketEvent
	{
	}
