/*
 * Runs on each start command: it raises a stored start counter, then decides from the count and a
 * preference whether to play the default notification sound. While a sound plays the service stays
 * alive; onCompletion then stops it, and onDestroy frees the player.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Counts the app starts and plays the start sound on the first start, and on every start when
 * PREF_APP_START_SOUND_ENABLED is set; stops itself when the sound is over.
 */
public class AppStartAudioService extends Service implements MediaPlayer.OnCompletionListener
{
	private MediaPlayer	m_mediaPlayer;

	@Override
	public int onStartCommand(Intent _intent, int _flags, int _startId)
	{
		Logger.enter();
		// The count is raised and stored before the sound is chosen, so a first start reads 0,
		// stores 1 and plays even when the sound preference is off.
		int iStartCount = Preferences.getPreference(this, "PREF_APP_START_COUNT", 0) + 1;
		Preferences.setPreference(this, "PREF_APP_START_COUNT", iStartCount);
		// A player that is still alive is not replaced; the count is raised on every start anyway.
		if (m_mediaPlayer == null && (iStartCount == 1 || Preferences.getPreference(this, "PREF_APP_START_SOUND_ENABLED", false)))
		{
			m_mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		// MediaPlayer.create returns null when the sound cannot be loaded, so this also covers a
		// failed create and the service ends at once.
		if (m_mediaPlayer == null)
		{
			stopSelf();
		}
		else
		{
			m_mediaPlayer.setOnCompletionListener(this);
			m_mediaPlayer.start();
		}
		// The system does not restart the service after killing it, so a sound is not replayed.
		return START_NOT_STICKY;
	}

	@Override
	public void onCompletion(MediaPlayer _mediaPlayer)
	{
		stopSelf();
	}

	@Override
	public void onDestroy()
	{
		if (m_mediaPlayer != null)
		{
			// Frees the native player; it is set to null so a second destroy does nothing.
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent _intent)
	{
		return null;
	}
}
