package com.Renrivo.android.slitte.events;

/** Shows or hides the play/pause button. */
public class OnShowPlayPauseButton
	{
	private final boolean	m_bShowing;

	/**
	 * True shows the play/pause button, false hides it.
	 */
	public OnShowPlayPauseButton(boolean _showing)
		{
		m_bShowing = _showing;
		}

	public boolean isShowing()
		{
		return m_bShowing;
		}
	}
