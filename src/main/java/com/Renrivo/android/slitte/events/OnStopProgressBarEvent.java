/*
 * Carries two string resource ids, one for a title and one for a message, that apply once the
 * progress bar stops; both are fixed at construction.
 */
package com.Renrivo.android.slitte.events;

/** Stops the progress bar; -1 means no message. */
public class OnStopProgressBarEvent
	{
	private final int	m_iTitleResId;
	private final int	m_iMessageResId;

	public OnStopProgressBarEvent(int _titleResId, int _messageResId)
		{
		m_iTitleResId = _titleResId;
		m_iMessageResId = _messageResId;
		}

	public int getTitleResId()
		{
		return m_iTitleResId;
		}

	public int getMessageResId()
		{
		return m_iMessageResId;
		}
	}
