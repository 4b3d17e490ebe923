package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * Asks the server to send a test push to this device, once per app version (once the server has
 * accepted it) and only when the device has a push registration id.
 */
public class TestpushManager
{
	private static TestpushManager	INSTANCE;

	public static synchronized TestpushManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new TestpushManager();
		}
		return INSTANCE;
	}

	public void handleTestpush()
	{
		Logger.enter();
		final Context context = SlitteApp.getAppContext();
		final int iVersion = StaticMethods.getVersionCode(context);
		final String strRegistrationId = C2DMessaging.getRegistrationId(context);
		// Nothing is sent without a registration id. The stored version equals the current one
		// only after the server has accepted a test push for that version.
		if (strRegistrationId == null || Preferences.getPreference(context, "PREF_TESTPUSH_LAST_VERSION", 0) == iVersion)
		{
			return;
		}
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				if (new SlitteDataConnector().sendTestPush(strRegistrationId))
				{
					// The version is stored only when the server accepts, so a failed or refused
					// request is tried again on the next call.
					Preferences.setPreference(context, "PREF_TESTPUSH_LAST_VERSION", iVersion);
				}
			}
		});
	}
}
