package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * The launcher: starts the app start sound and hands its intent (action, data, extras) and the last selected tapp on to SlitteActivity and finishes;
 * a chayns:// link goes on with SlitteActivity's action for it.
 */
public class SlitteSplashScreenActivity extends Activity
{
	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		// The copy keeps the launching intent's action, data and extras.
		Intent intent = new Intent(getIntent());
		intent.setClass(this, SlitteActivity.class);
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			// a chayns:// link (selectTapp?TappID=..., InternalName, ShowName or Position)
			intent.setAction(SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL);
		}
		// An extra already in the launching intent wins over the saved tapp.
		if (Preferences.exists(this, "PREF_LAST_SELECTED_TAPP") && !intent.hasExtra("PREF_LAST_SELECTED_TAPP"))
		{
			intent.putExtra("PREF_LAST_SELECTED_TAPP", Preferences.getPreference(this, "PREF_LAST_SELECTED_TAPP", 0));
		}
		startService(new Intent(this, AppStartAudioService.class));
		startActivity(intent);
		// Finished so that back does not return to the splash screen.
		finish();
	}
}
