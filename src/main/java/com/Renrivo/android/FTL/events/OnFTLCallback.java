/*
 * An immutable message that FTLManager posts on the EventBus; its event is null when only a status
 * is reported, as for the error case.
 */
package com.Renrivo.android.FTL.events;

/** A state change of an FTL session: an event and/or a status, with a description. */
public class OnFTLCallback
	{
	public enum eFTLEvent
		{
		/**
		 * getValue returns fixed numbers (STARTED 1, STOPPED 2) that do not depend on declaration
		 * order.
		 */
		STARTED(1), STOPPED(2);

		private final int	m_iValue;

		eFTLEvent(int _value)
			{
			m_iValue = _value;
			}

		public int getValue()
			{
			return m_iValue;
			}
		}

	public enum eFTLStatus
		{
		/**
		 * OK maps to 0 and ERROR to 1.
		 */
		OK(0), ERROR(1);

		private final int	m_iValue;

		eFTLStatus(int _value)
			{
			m_iValue = _value;
			}

		public int getValue()
			{
			return m_iValue;
			}
		}

	private final eFTLEvent		m_event;
	private final eFTLStatus	m_status;
	private final String		m_strText;

	public OnFTLCallback(eFTLEvent _event, eFTLStatus _status, String _text)
		{
		m_event = _event;
		m_status = _status;
		m_strText = _text;
		}

	public eFTLEvent getEvent()
		{
		return m_event;
		}

	public eFTLStatus getStatus()
		{
		return m_status;
		}

	public String getText()
		{
		return m_strText;
		}
	}
