package com.Renrivo.android.C2DMLibrary;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Client side of C2DM registration: asks the push service for a registration id for the sender;
 * the answer arrives at C2DMBaseReceiver.
 */
public class C2DMessaging
{
	static final String	PREF_REGISTRATION_ID	= "PREF_C2DM_REGISTRATION_ID";

	/**
	 * With an id already known only the server is told again; else the REGISTER intent goes to
	 * the push service.
	 */
	public static void registerDeviceForC2DM(Context _context, String _senderId, SharedPreferences _prefs)
	{
		Logger.enter();
		// The check uses _prefs, so it must be the store that the receiver writes
		// PREF_REGISTRATION_ID to, or the service is asked every time.
		if (_prefs.getString(PREF_REGISTRATION_ID, null) != null)
		{
			C2DMBaseReceiver.sendInput(_context, new Intent().putExtra("requestcode", Globals.eRequestCodes.PushRegistration.ordinal()));
			return;
		}
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		// The "app" extra is a PendingIntent that identifies this app to the push service.
		intent.putExtra("app", PendingIntent.getBroadcast(_context, 0, new Intent(), 0));
		intent.putExtra("sender", _senderId);
		// Nothing is returned here; the answer arrives later as a REGISTRATION intent at
		// C2DMBaseReceiver.
		_context.startService(intent);
	}

	/** The registration id the push service gave this device, null while there is none. */
	public static String getRegistrationId(Context _context)
	{
		return Preferences.getPreference(_context, PREF_REGISTRATION_ID, (String) null);
	}
}
