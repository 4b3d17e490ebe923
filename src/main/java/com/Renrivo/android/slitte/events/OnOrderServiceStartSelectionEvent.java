package com.Renrivo.android.slitte.events;

import java.util.ArrayList;
import org.json.JSONObject;

/** The places of the order service (server JSON) are loaded and can be chosen. */
public class OnOrderServiceStartSelectionEvent
	{
	private final ArrayList<JSONObject>	m_alListPlaces;

	/**
	 * The list is kept, not copied, so later changes by the sender show up for every receiver.
	 */
	public OnOrderServiceStartSelectionEvent(ArrayList<JSONObject> _listPlaces)
		{
		m_alListPlaces = _listPlaces;
		}

	public ArrayList<JSONObject> getListPlaces()
		{
		return m_alListPlaces;
		}
	}
