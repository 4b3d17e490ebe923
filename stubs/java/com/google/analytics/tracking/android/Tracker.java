// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Records every hit it is sent in the log; nothing leaves the device. */
public class Tracker
	{
	private final String	trackingId;

	Tracker(String trackingId)
		{
		this.trackingId = trackingId;
		}

	public void send(Map<String, String> params)
		{
		Map<String, String> hit = new HashMap<>(params);
		hit.put("&tid", trackingId);
		Log.i("GAV3", hit.toString());
		}
	}
