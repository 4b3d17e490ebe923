/*
 * Turns the push service's broadcasts into the app's own INPUT_BROADCAST_INTENT. A REGISTRATION
 * result updates the stored id and registration status in the preferences. A RECEIVE that carries
 * a message is forwarded with the PushMessage request code. When no activity is in the foreground,
 * the message is also posted as a notification. C2DMessaging also calls sendInput, to re-announce
 * an id it already holds.
 */
package com.Renrivo.android.C2DMLibrary;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Receives the push service's REGISTRATION (stores the id and status) and RECEIVE intents and hands
 * them to the app as INPUT_BROADCAST_INTENT; a message is also shown as a notification.
 */
public class C2DMBaseReceiver extends BroadcastReceiver
{
	/**
	 * Registration states stored through StaticMethods.setC2DMStatusInPrefs; this receiver itself
	 * sets only C2DM_REG_TRY_AGAIN and NO_PUSH.
	 */
	public enum eC2DMRegStati
	{
		FIRST_START, DONE, NO_PUSH, C2DM_REG_TRY_AGAIN
	}

	/** Id of the push notification; SlitteActivity removes it in onResume. */
	static final int	NOTIFICATION_ID	= 6515;

	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		Logger.enter();
		if (Globals.C2DM_REGISTRATION_INTENT.equals(_intent.getAction()))
		{
			String strId = _intent.getStringExtra("registration_id");
			// The error extra is checked first, so an intent carrying both an error and an id
			// stores nothing and only marks the registration for another try.
			if (_intent.getStringExtra("error") != null)
			{
				Logger.e("C2DM error: " + _intent.getStringExtra("error"));
				StaticMethods.setC2DMStatusInPrefs(_context, eC2DMRegStati.C2DM_REG_TRY_AGAIN);
			}
			else if (_intent.hasExtra("unregistered"))
			{
				// Dropping the id means the next registerDeviceForC2DM sends a fresh REGISTER
				// instead of only re-announcing.
				Preferences.removePreference(_context, C2DMessaging.PREF_REGISTRATION_ID);
				StaticMethods.setC2DMStatusInPrefs(_context, eC2DMRegStati.NO_PUSH);
			}
			else if (strId != null)
			{
				Preferences.setPreference(_context, C2DMessaging.PREF_REGISTRATION_ID, strId);
				// The id is not put into the broadcast; it is kept only in the preferences, where
				// C2DMessaging.getRegistrationId reads it.
				sendInput(_context, new Intent().putExtra("requestcode", Globals.eRequestCodes.PushRegistration.ordinal()));
			}
		}
		else if (Globals.C2DM_RECEIVE_INTENT.equals(_intent.getAction()) && _intent.getStringExtra("message") != null)
		{
			// Only the three listed extras are passed on, each only if it is present as a string.
			Intent input = new Intent().putExtra("requestcode", Globals.eRequestCodes.PushMessage.ordinal());
			copyExtras(_intent, input, "message", "type", "ignoretapps");
			sendInput(_context, input);
			// The broadcast goes out either way; the notification is added only while the app is
			// in the background.
			if (!SlitteApp.isActivityInForground())
			{
				showNotification(_context, _intent);
			}
		}
	}

	static void sendInput(Context _context, Intent _intent)
	{
		// setPackage limits delivery to this app's package; the caller's intent is changed in
		// place.
		_intent.setAction(Globals.INPUT_BROADCAST_INTENT);
		_intent.setPackage(_context.getPackageName());
		_context.sendBroadcast(_intent);
	}

	private static void copyExtras(Intent _from, Intent _to, String... _keys)
	{
		for (String strKey : _keys)
		{
			// Keys whose value is missing or not a string are skipped rather than copied as null.
			if (_from.getStringExtra(strKey) != null)
			{
				_to.putExtra(strKey, _from.getStringExtra(strKey));
			}
		}
	}

	private void showNotification(Context _context, Intent _intent)
	{
		Intent open = new Intent(_context, SlitteSplashScreenActivity.class);
		open.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION");
		copyExtras(_intent, open, "id", "type", "tappname");

		String strType = _intent.getStringExtra("type") != null ? _intent.getStringExtra("type") : "";
		// The category follows from the type's prefix: "Order…" or "Payment…" gives ORDER, "2…"
		// gives EVENTS, and anything else, including a missing type, gives NEWS. It selects keys
		// such as PREFERENCES_PUSH_SETTINGS_NEWS_SOUND.
		String strCategory = strType.startsWith("Order") || strType.startsWith("Payment") ? "ORDER"
				: strType.startsWith("2") ? "EVENTS" : "NEWS";
		int iDefaults = 0;
		// Sound and vibration are on while the user has never set the preference.
		if (Preferences.getPreference(_context, "PREFERENCES_PUSH_SETTINGS_" + strCategory + "_SOUND", true))
		{
			iDefaults |= android.app.Notification.DEFAULT_SOUND;
		}
		if (Preferences.getPreference(_context, "PREFERENCES_PUSH_SETTINGS_" + strCategory + "_VIBRATE", true))
		{
			iDefaults |= android.app.Notification.DEFAULT_VIBRATE;
		}

		// Every message uses the same NOTIFICATION_ID and request code 0, so a new message
		// replaces the one shown, and FLAG_UPDATE_CURRENT puts the newest extras into the pending
		// intent.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(_context.getString(R.string.app_name)).setContentText(_intent.getStringExtra("message"))
				.setAutoCancel(true).setDefaults(iDefaults)
				.setContentIntent(PendingIntent.getActivity(_context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
	}
}
