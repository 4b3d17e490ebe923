/*
 * Holds at most one MediaPlayer for a network audio stream. A start command with the start action
 * and a URL swaps in a new player that is prepared in the background; onPrepared starts playback
 * and posts true. Any other start command, a setup failure or a player error goes through
 * stopStream, which frees the player, posts false and stops the service. onDestroy posts false
 * only when a player is still alive.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Plays the location's audio stream (action START_STREAM with INTENT_EXTRA_STREAM_URL) with a
 * MediaPlayer and stops it (STOP_STREAM); each change is posted as OnAudioStreamStatusChangedEvent.
 */
public class AudioStreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
	public static final String	ACTION_START_STREAM	= "com.Renrivo.android.slitte.START_STREAM";
	public static final String	ACTION_STOP_STREAM	= "com.Renrivo.android.slitte.STOP_STREAM";

	private MediaPlayer			m_mediaPlayer;

	@Override
	public int onStartCommand(Intent _intent, int _flags, int _startId)
	{
		Logger.enter();
		// The system may pass a null intent, so the URL stays null then and the else branch stops
		// the stream.
		String strUrl = _intent != null ? _intent.getStringExtra("INTENT_EXTRA_STREAM_URL") : null;
		if (_intent != null && ACTION_START_STREAM.equals(_intent.getAction()) && strUrl != null)
		{
			// An earlier stream is freed first so that two streams never play at once.
			releasePlayer();
			// The URL is kept in preferences before playback is known to work, and the play/pause
			// button is shown right away.
			Preferences.setPreference(this, "PREF_PLAYBACK_CONTROL_STREAMURL", strUrl);
			EventBus.getInstance().post(new OnShowPlayPauseButton(true));
			try
			{
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				m_mediaPlayer.setOnPreparedListener(this);
				m_mediaPlayer.setOnErrorListener(this);
				m_mediaPlayer.setDataSource(strUrl);
				// Returns at once; playback starts later in onPrepared, or onError ends it.
				m_mediaPlayer.prepareAsync();
			}
			catch (Exception ex)
			{
				Logger.e(ex.getMessage());
				// A bad URL or any other setup failure ends the service and posts false.
				stopStream();
			}
		}
		else
		{
			// A stop action, a start without a URL or a null intent all stop the stream the same
			// way.
			stopStream();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer _mediaPlayer)
	{
		Logger.enter();
		_mediaPlayer.start();
		EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(true));
	}

	@Override
	public boolean onError(MediaPlayer _mediaPlayer, int _what, int _extra)
	{
		Logger.e("Stream error " + _what + "/" + _extra);
		stopStream();
		// Returning true marks the error as handled, so the player does not also report
		// completion.
		return true;
	}

	private void stopStream()
	{
		releasePlayer();
		EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(false));
		// stopSelf leads to onDestroy, which finds the player already null and does not post false
		// a second time.
		stopSelf();
	}

	private void releasePlayer()
	{
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}

	@Override
	public void onDestroy()
	{
		// The check keeps a stop through stopStream from posting the false event twice.
		if (m_mediaPlayer != null)
		{
			releasePlayer();
			EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(false));
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent _intent)
	{
		return null;
	}
}
