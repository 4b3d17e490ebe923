package com.Renrivo.android.slitte.events;

/** Shows or hides the pending order item in the ticker. */
public class OnShowOrderItemEvent
	{
	private final boolean	m_bShow;

	/**
	 * True shows the pending order item in the ticker, false hides it.
	 */
	public OnShowOrderItemEvent(boolean _show)
		{
		m_bShow = _show;
		}

	public boolean isShow()
		{
		return m_bShow;
		}
	}
