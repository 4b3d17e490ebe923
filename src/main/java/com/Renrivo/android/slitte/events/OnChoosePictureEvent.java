package com.Renrivo.android.slitte.events;

/** An uploaded picture's URL; null if the upload failed. */
public class OnChoosePictureEvent
	{
	private final String	m_strURL;

	public OnChoosePictureEvent(String _uRL)
		{
		m_strURL = _uRL;
		}

	public String getURL()
		{
		return m_strURL;
		}
	}
