/*
 * Loads the settings screen from XML and sends changes to the navigation mode and web view
 * debugging settings through onPreferenceChange, which stores each value itself and posts an event
 * on the app's EventBus for other parts to react to.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.events.OnReinitEvent;
import com.Renrivo.android.slitte.events.OnWebViewDebuggingChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * The app settings. PREF_NAVIGATION_MODE is kept as an int (the ordinal the navigation reads) and
 * rebuilds the main screen; the developer settings are shown to the Developers group only.
 */
public class SlittePreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);
		addPreferencesFromResource(R.xml.slitte_preference_activity);

		ListPreference navigationMode = (ListPreference) findPreference("PREF_NAVIGATION_MODE");
		// The stored value is an int, but ListPreference works with strings, so it is set as its
		// decimal text; the default is 0.
		navigationMode.setValue(String.valueOf(Preferences.getPreference(this, "PREF_NAVIGATION_MODE", 0)));
		navigationMode.setOnPreferenceChangeListener(this);
		findPreference("PREF_WEBVIEW_DEBUGGING").setOnPreferenceChangeListener(this);
		if (!SlitteApp.canWebViewDebugging())
		{
			// Removing the category hides every setting in it when web view debugging is not
			// allowed.
			getPreferenceScreen().removePreference(findPreference("PREF_CATEGORY_DEBUG"));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference _preference, Object _newValue)
	{
		Logger.enter();
		// Only the debugging checkbox delivers a Boolean; the list delivers a String, which is
		// parsed, e.g. "2" becomes 2.
		if (_newValue instanceof Boolean)
		{
			Preferences.setPreference(this, _preference.getKey(), (Boolean) _newValue);
			EventBus.getInstance().post(new OnWebViewDebuggingChanged());
		}
		else
		{
			Preferences.setPreference(this, _preference.getKey(), Integer.parseInt((String) _newValue));
			EventBus.getInstance().post(new OnReinitEvent());
		}
		return true;
	}
}
