package com.Renrivo.android.DeviceIdentifierLibrary;

import android.content.Context;
import android.provider.Settings;

import com.Renrivo.android.slitte.utils.Preferences;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The device's id: Settings.Secure.ANDROID_ID (16 hex characters), or where the device has none,
 * a random id of that form kept in the preferences.
 */
public class DeviceIdentifier
	{
	private static final String	PREF_DEVICE_IDENTIFIER	= "PREF_DEVICE_IDENTIFIER";

	/**
	 * Synchronized so that two first calls cannot each create and store a different random id.
	 */
	public static synchronized String getDeviceIdentifier(Context _context)
		{
		String strId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Only a 16-hex-digit ANDROID_ID is used; lower-casing gives the same string whatever case
		// the system reports.
		if (strId != null && strId.matches("[0-9a-fA-F]{16}"))
			return strId.toLowerCase(Locale.ROOT);
		strId = Preferences.getPreference(_context, PREF_DEVICE_IDENTIFIER, (String) null);
		if (strId == null)
			{
			// %016x zero-pads and prints negative longs as two's complement, so this is always 16
			// lowercase hex digits, for example 255 gives "00000000000000ff".
			strId = String.format(Locale.ROOT, "%016x", new SecureRandom().nextLong());
			Preferences.setPreference(_context, PREF_DEVICE_IDENTIFIER, strId);
			}
		return strId;
		}
	}
