package com.Renrivo.android.slitte.events;

/** The audio stream started or stopped playing. */
public class OnAudioStreamStatusChangedEvent
	{
	private final boolean	m_bIsPlaying;

	/**
	 * True when playback started, false when it stopped.
	 */
	public OnAudioStreamStatusChangedEvent(boolean _isPlaying)
		{
		m_bIsPlaying = _isPlaying;
		}

	public boolean isIsPlaying()
		{
		return m_bIsPlaying;
		}
	}
