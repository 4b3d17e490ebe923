package com.Renrivo.android.slitte.events;

/** Result of the delivery address check and of loading the pick-up times. */
public class OnDeliveryAddressValidationEvent
	{
	private final boolean	m_bValidate;
	private final boolean	m_bTimesReady;

	/**
	 * _validate: whether the address passed the check. _timesReady: whether the pick-up times were
	 * loaded.
	 */
	public OnDeliveryAddressValidationEvent(boolean _validate, boolean _timesReady)
		{
		m_bValidate = _validate;
		m_bTimesReady = _timesReady;
		}

	public boolean isValidate()
		{
		return m_bValidate;
		}

	public boolean isTimesReady()
		{
		return m_bTimesReady;
		}
	}
