package com.Renrivo.android.slitte.events;

/** A message to show as toast. */
public class OnShowToastEvent
	{
	/**
	 * Public final field, read directly; it holds a single message string.
	 */
	public final String	Messages;

	public OnShowToastEvent(String _message)
		{
		Messages = _message;
		}
	}
