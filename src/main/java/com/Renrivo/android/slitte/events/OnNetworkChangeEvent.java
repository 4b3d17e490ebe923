/*
 * Wraps a RegisterNetworkListenerResponse describing the changed connection; the response is
 * stored as given and returned unchanged to subscribers.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.web.chaynsCall.response.RegisterNetworkListenerResponse;

/** The network connection changed. */
public class OnNetworkChangeEvent
	{
	private final RegisterNetworkListenerResponse	m_response;

	public OnNetworkChangeEvent(RegisterNetworkListenerResponse _response)
		{
		m_response = _response;
		}

	public RegisterNetworkListenerResponse getResponse()
		{
		return m_response;
		}
	}
