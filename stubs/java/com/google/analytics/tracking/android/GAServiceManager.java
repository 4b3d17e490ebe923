// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves.
package com.google.analytics.tracking.android;

public class GAServiceManager
	{
	private static final GAServiceManager	INSTANCE	= new GAServiceManager();

	public static GAServiceManager getInstance()
		{
		return INSTANCE;
		}
	}
