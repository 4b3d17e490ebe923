/*
 * Passes the new list of sub-tapps to subscribers; the list reference is stored and returned as
 * given, not copied.
 */
package com.Renrivo.android.slitte.events;

import java.util.ArrayList;
import com.Renrivo.android.slitte.data.model.SubTapp;

/** The sub-tapps changed. */
public class OnSubTappChanged
	{
	private final ArrayList<SubTapp>	m_alSubTapps;

	public OnSubTappChanged(ArrayList<SubTapp> _subTapps)
		{
		m_alSubTapps = _subTapps;
		}

	public ArrayList<SubTapp> getSubTapps()
		{
		return m_alSubTapps;
		}
	}
