package com.Renrivo.android.slitte.events;

/** The payment view has to show a new amount (cents). */
public class OnPaymentViewUpdateEvent
	{
	private final int	m_iAmount;

	/**
	 * In cents: 1250 stands for 12.50 of the currency.
	 */
	public OnPaymentViewUpdateEvent(int _amount)
		{
		m_iAmount = _amount;
		}

	public int getAmount()
		{
		return m_iAmount;
		}
	}
