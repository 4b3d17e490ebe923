package com.Renrivo.android.slitte.events;

/** A customer card was read (its RFID) or the current card's data changed (no RFID). */
public class OnProCardEvent
	{
	private final String	m_strRFID;

	public OnProCardEvent()
		{
		// A null RFID means the current card's data changed, not that a card was read.
		this(null);
		}

	public OnProCardEvent(String _rfid)
		{
		m_strRFID = _rfid;
		}

	public String getRFID()
		{
		return m_strRFID;
		}
	}
