package com.Renrivo.android.slitte.events;

/** An uploaded picture's URL; null if the upload failed. */
public class OnChoosePictureEvent
	{
	private final String	m_strURL;

	public OnChoosePictureEvent(String _url)
		{
		m_strURL = _url;
		}

	/**
	 * Null when the upload failed, so check it before use.
	 */
	public String getURL()
		{
		return m_strURL;
		}
	}
