/*
 * Immutable event whose two constructors set different flags. Each constructor sets the flags it
 * does not take to false, so a left-menu-only event never forces the drawer, and a drawer event is
 * never left-menu-only.
 */
package com.Renrivo.android.slitte.network.events;

/**
 * The tapps changed. (onlyLeftMenuChange): only the drawer list changed (sub-tapps);
 * (forceCloseDrawer, forceShowDrawer): the whole navigation is rebuilt.
 */
public class OnTabsChangedEvent
	{
	private final boolean	m_bForceCloseDrawer;
	private final boolean	m_bForceShowDrawer;
	private final boolean	m_bOnlyLeftMenuChange;

	/**
	 * Use for tapp changes; both drawer flags stay false.
	 */
	public OnTabsChangedEvent(boolean _onlyLeftMenuChange)
		{
		m_bForceCloseDrawer = false;
		m_bForceShowDrawer = false;
		m_bOnlyLeftMenuChange = _onlyLeftMenuChange;
		}

	/**
	 * Use when the navigation is rebuilt; the left-menu-only flag stays false.
	 */
	public OnTabsChangedEvent(boolean _forceCloseDrawer, boolean _forceShowDrawer)
		{
		m_bForceCloseDrawer = _forceCloseDrawer;
		m_bForceShowDrawer = _forceShowDrawer;
		m_bOnlyLeftMenuChange = false;
		}

	public boolean isOnlyLeftMenuChange()
		{
		return m_bOnlyLeftMenuChange;
		}

	public boolean forceCloseDrawer()
		{
		return m_bForceCloseDrawer;
		}

	public boolean forceShowDrawer()
		{
		return m_bForceShowDrawer;
		}
	}
