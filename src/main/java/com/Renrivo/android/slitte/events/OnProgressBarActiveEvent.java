package com.Renrivo.android.slitte.events;

/** Shows or hides the progress bar. */
public class OnProgressBarActiveEvent
	{
	private final boolean	m_bActive;

	/**
	 * True shows the progress bar, false hides it.
	 */
	public OnProgressBarActiveEvent(boolean _active)
		{
		m_bActive = _active;
		}

	public boolean getActive()
		{
		return m_bActive;
		}
	}
