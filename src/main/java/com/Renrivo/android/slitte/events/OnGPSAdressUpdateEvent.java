/*
 * Immutable carrier of a street and city found for the current position, plus two flags: whether
 * the lookup failed and whether it finished. All four values are set only by the constructor.
 */
package com.Renrivo.android.slitte.events;

/** The address found for the current position, or an error. */
public class OnGPSAdressUpdateEvent
	{
	private final String	m_strStreet;
	private final String	m_strCity;
	private final boolean	m_bIsError;
	private final boolean	m_bIsComplete;

	public OnGPSAdressUpdateEvent(String _street, String _city, boolean _error, boolean _complete)
		{
		m_strStreet = _street;
		m_strCity = _city;
		m_bIsError = _error;
		m_bIsComplete = _complete;
		}

	public String getStreet()
		{
		return m_strStreet;
		}

	public String getCity()
		{
		return m_strCity;
		}

	public boolean isError()
		{
		return m_bIsError;
		}

	public boolean isComplete()
		{
		return m_bIsComplete;
		}
	}
