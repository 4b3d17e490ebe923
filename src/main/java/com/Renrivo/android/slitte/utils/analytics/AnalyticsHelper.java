/*
 * Keeps one Google Analytics tracker for the process and forwards screen views, timings and
 * exceptions to it. getTracker builds the single instance on first use. setEnableAnalytics sets a
 * static flag that every send method and getAndroidTracker read at call time, so switching it off
 * stops sending but keeps the tracker. Exceptions are always written to the log, whether analytics
 * is on or off.
 */
package com.Renrivo.android.slitte.utils.analytics;

import android.content.Context;

import com.Renrivo.android.helpers.Logger;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/** Sends screens, timings and exceptions to Google Analytics while the location allows it (Settings). */
public class AnalyticsHelper
	{
	private static final String		TRACKING_ID	= "YOUR_GA_TRACKING_ID";

	private static AnalyticsHelper	INSTANCE;
	private static boolean			m_bEnabled	= false;

	private final Tracker			m_tracker;

	private AnalyticsHelper(Context _context)
		{
		// The application context goes to GoogleAnalytics, not the caller's context, because the
		// instance outlives any one activity.
		m_tracker = GoogleAnalytics.getInstance(_context.getApplicationContext()).getTracker(TRACKING_ID);
		}

	/**
	 * Only the first call's context is used; later calls return the same instance.
	 */
	public static synchronized AnalyticsHelper getTracker(Context _context)
		{
		if (INSTANCE == null)
			INSTANCE = new AnalyticsHelper(_context);
		return INSTANCE;
		}

	public static void setEnableAnalytics(boolean _enabled)
		{
		m_bEnabled = _enabled;
		}

	/** @return the GA tracker, null while analytics is off */
	public Tracker getAndroidTracker()
		{
		return m_bEnabled ? m_tracker : null;
		}

	public void sendView(String _screen)
		{
		if (m_bEnabled)
			m_tracker.send(MapBuilder.createAppView().set(Fields.SCREEN_NAME, _screen).build());
		}

	/** @param _intervalNanos the duration in nanoseconds */
	public void logTime(String _category, long _intervalNanos, String _name, String _label)
		{
		if (m_bEnabled)
			m_tracker.send(MapBuilder.createTiming(_category, _intervalNanos / 1000000L, _name, _label).build());
		}

	public void sendException(String _description, boolean _fatal)
		{
		Logger.e(_description);
		if (m_bEnabled)
			m_tracker.send(MapBuilder.createException(_description, _fatal).build());
		}
	}
