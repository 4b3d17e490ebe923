/*
 * Wraps the system intent that delivered NFC data, stored as given, so subscribers receive the
 * intent itself.
 */
package com.Renrivo.android.slitte.events;

import android.content.Intent;

/** An NFC intent reached the app. */
public class OnNFCReceivedFromSystemIntentEvent
	{
	private final Intent	m_intent;

	public OnNFCReceivedFromSystemIntentEvent(Intent _intent)
		{
		m_intent = _intent;
		}

	public Intent getIntent()
		{
		return m_intent;
		}
	}
