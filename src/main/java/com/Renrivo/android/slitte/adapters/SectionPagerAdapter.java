/*
 * Supplies a state-saving fragment pager with one fragment per Tab in the list last given to
 * updateAllTabs, asking TabManager to build each one. It also records which fragment is live at
 * each position so callers can reach it. Because every item reports POSITION_NONE, each
 * notifyDataSetChanged rebuilds the pages rather than reusing them.
 */
package com.Renrivo.android.slitte.adapters;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.widgets.FixedViewPager;

/**
 * The swipe navigation's pages: one fragment per tapp, made by TabManager.
 */
public class SectionPagerAdapter extends FragmentStatePagerAdapter
{
	private ArrayList<Tab> m_alTabs;
	/**
	 * Filled by instantiateItem and cleared by destroyItem, so it holds only the pages the pager
	 * currently keeps.
	 */
	private final SparseArray<Fragment> m_saFragments = new SparseArray<Fragment>();

	public SectionPagerAdapter(FragmentManager _fm, FixedViewPager _viewPager)
	{
		super(_fm);
	}

	public void updateAllTabs(ArrayList<Tab> _tabs)
	{
		m_alTabs = _tabs;
		// Replaces the whole list and tells the pager to rebuild its pages.
		notifyDataSetChanged();
	}

	/** The live fragment at this position, or null if the pager has not made it. */
	public Fragment getFragment(int _iPosition)
	{
		return m_saFragments.get(_iPosition);
	}

	@Override
	public Fragment getItem(int _iPosition)
	{
		return TabManager.createViewFragment(m_alTabs.get(_iPosition));
	}

	@Override
	public int getCount()
	{
		// Zero until updateAllTabs is first called.
		return m_alTabs == null ? 0 : m_alTabs.size();
	}

	@Override
	public CharSequence getPageTitle(int _iPosition)
	{
		return m_alTabs.get(_iPosition).getText();
	}

	@Override
	public int getItemPosition(Object _object)
	{
		// POSITION_NONE makes the pager destroy and re-create every page after a data change, so
		// added, removed or reordered tabs show correctly.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup _container, int _iPosition)
	{
		// super returns either a restored fragment or a new one from getItem, and both are
		// recorded for getFragment.
		Fragment fragment = (Fragment) super.instantiateItem(_container, _iPosition);
		m_saFragments.put(_iPosition, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup _container, int _iPosition, Object _object)
	{
		m_saFragments.remove(_iPosition);
		super.destroyItem(_container, _iPosition, _object);
	}
}
