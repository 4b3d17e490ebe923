package com.Renrivo.android.slitte.events;

/** Switches NFC reading on or off. */
public class OnNFCEvent
	{
	private final boolean	m_bActivate;

	/**
	 * True asks to start reading NFC, false to stop it.
	 */
	public OnNFCEvent(boolean _activate)
		{
		m_bActivate = _activate;
		}

	public boolean isActivate()
		{
		return m_bActivate;
		}
	}
