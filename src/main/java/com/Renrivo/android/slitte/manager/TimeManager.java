/*
 * Gives the current UTC time in seconds, corrected by the offset between the device clock and the
 * Date header of a server answer. The first getUTCTime call that finds a network connection runs
 * sync. sync sends a HEAD request and stores the server time minus the local midpoint of the
 * request as a preference. Later calls only add the stored offset. A failed sync leaves m_bSynced
 * false, so the next call tries again.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The UTC time corrected by the difference between this device's clock and the app service's
 * (its HTTP Date), measured once per run and kept in PREF_NTP_SERVERDIFF (ms). Blocking.
 */
public class TimeManager
	{
	private static final String	TIME_SERVER	= "https://app.service.example/";

	private static TimeManager	INSTANCE;
	private boolean				m_bSynced;

	public static synchronized TimeManager getInstance()
		{
		if (INSTANCE == null)
			INSTANCE = new TimeManager();
		return INSTANCE;
		}

	/** @return the current UTC time in seconds */
	public synchronized long getUTCTime()
		{
		Logger.enter();
		// Once a sync succeeds, no further request is made in this process, however long it runs.
		if (!m_bSynced && StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
			m_bSynced = sync();
		// The diff persists as a preference, so a value from an earlier sync applies even before
		// this run syncs; with none ever stored, the default 0 leaves the device clock
		// uncorrected.
		long lDiff = Preferences.getPreference(SlitteApp.getAppContext(), Globals.PREF_NTP_SERVERDIFF, 0L);
		return (System.currentTimeMillis() + lDiff) / 1000L;
		}

	private boolean sync()
		{
		HttpURLConnection connection = null;
		try
			{
			connection = (HttpURLConnection) new URL(TIME_SERVER).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			long lStart = System.currentTimeMillis();
			// getResponseCode performs the request; the code itself is ignored, and only the Date
			// header matters.
			connection.getResponseCode();
			long lServerTime = connection.getDate();
			// getDate gives 0 when the answer has no Date header, so nothing is stored in that
			// case.
			if (lServerTime <= 0)
				return false;
			// Assumes the server stamped its Date halfway through the round trip: a start of 1000
			// ms and an end of 1400 ms give a local time of 1200, and a Date of 1500 stores a diff
			// of 300.
			long lLocal = (lStart + System.currentTimeMillis()) / 2;
			Preferences.setPreference(SlitteApp.getAppContext(), Globals.PREF_NTP_SERVERDIFF, lServerTime - lLocal);
			return true;
			}
		catch (Exception e)
			{
			Logger.e(e.getMessage());
			return false;
			}
		finally
			{
			if (connection != null)
				connection.disconnect();
			}
		}
	}
