package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Update check and crash reports through the HockeySDK with the app's HockeyApp id; an id the SDK
 * refuses (the placeholder) leaves both off.
 */
public class HockeyAppManager
{
	public static void checkForUpdates(Activity _activity)
	{
		Logger.enter();
		// Only IllegalArgumentException is caught, so a refused id is logged and the activity
		// carries on. Other exceptions reach the caller.
		try
		{
			UpdateManager.register(_activity, SlitteApp.getHockeyAppID());
		}
		catch (IllegalArgumentException ex)
		{
			Logger.e("HockeyApp: " + ex.getMessage());
		}
	}

	public static void checkForCrashes(Activity _activity)
	{
		Logger.enter();
		try
		{
			CrashManager.register(_activity, SlitteApp.getHockeyAppID());
		}
		catch (IllegalArgumentException ex)
		{
			Logger.e("HockeyApp: " + ex.getMessage());
		}
	}
}
