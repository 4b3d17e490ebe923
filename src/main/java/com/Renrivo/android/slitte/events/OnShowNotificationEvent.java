package com.Renrivo.android.slitte.events;

/** A message to show as notification (posted on the notification bus). */
public class OnShowNotificationEvent
	{
	private final String	m_strMessage;

	/**
	 * Meant for the notification bus; the message text is passed on unchanged.
	 */
	public OnShowNotificationEvent(String _message)
		{
		m_strMessage = _message;
		}

	public String getMessage()
		{
		return m_strMessage;
		}
	}
