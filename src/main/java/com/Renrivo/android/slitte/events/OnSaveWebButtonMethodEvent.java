/*
 * Bundles what a web tapp sent about its action bar button: the button data, the tab the button
 * belongs to, and whether it should be shown. All three fields are final and are set only by the
 * constructor, so subscribers see one consistent snapshot.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;

/** A web tapp set (or removed, holder null) its action bar button. */
public class OnSaveWebButtonMethodEvent
	{
	private final ActionBarWebButtonManager.WebButtonDataHolder	m_webButtonDataHolder;
	private final Tab											m_tab;
	private final boolean										m_bShow;

	public OnSaveWebButtonMethodEvent(ActionBarWebButtonManager.WebButtonDataHolder _holder, Tab _tab, boolean _show)
		{
		m_webButtonDataHolder = _holder;
		m_tab = _tab;
		m_bShow = _show;
		}

	public ActionBarWebButtonManager.WebButtonDataHolder getWebButtonDataHolder()
		{
		return m_webButtonDataHolder;
		}

	public Tab getTab()
		{
		return m_tab;
		}

	public boolean isShow()
		{
		return m_bShow;
		}
	}
