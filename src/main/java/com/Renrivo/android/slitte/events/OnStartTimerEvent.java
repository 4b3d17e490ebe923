package com.Renrivo.android.slitte.events;

/** The reservation holds for the given seconds. */
public class OnStartTimerEvent
	{
	private final int	m_iBlockTime;

	/**
	 * In seconds: 90 means the reservation holds for one and a half minutes.
	 */
	public OnStartTimerEvent(int _blockTime)
		{
		m_iBlockTime = _blockTime;
		}

	public int getBlockTime()
		{
		return m_iBlockTime;
		}
	}
