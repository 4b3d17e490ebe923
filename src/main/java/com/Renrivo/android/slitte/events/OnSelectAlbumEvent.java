package com.Renrivo.android.slitte.events;

/** An album (id or name) was selected. */
public class OnSelectAlbumEvent
	{
	private final String	m_strSelectedAlbum;

	/**
	 * PhotosTapp posts the album id as a decimal string, e.g. "42".
	 */
	public OnSelectAlbumEvent(String _selectedAlbum)
		{
		m_strSelectedAlbum = _selectedAlbum;
		}

	public String getSelectedAlbum()
		{
		return m_strSelectedAlbum;
		}
	}
