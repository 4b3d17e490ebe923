package com.Renrivo.android.slitte.events;

/** Shows or hides the check-in item. */
public class OnShowCheckinItem
	{
	private final boolean	m_bShow;

	/**
	 * True shows the check-in item, false hides it.
	 */
	public OnShowCheckinItem(boolean _show)
		{
		m_bShow = _show;
		}

	public boolean isShow()
		{
		return m_bShow;
		}
	}
