/*
 * Pager adapter that turns a list of argument bundles into image fragments for an ImageViewPager,
 * one page per bundle, and keeps weak references to the fragments it has created, keyed by
 * position. The constructor installs the adapter and itself as page listener on the pager.
 * addImageViews appends bundles and asks the pager to rebuild. getItem creates each fragment,
 * records it in the weak map and registers it with the pager. getFragment and
 * showOrHideImageDescription read that map to reach pages that are still alive, and page
 * selections are passed on to the owning activity.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.imageviewer.IGalleryInterface;
import com.Renrivo.android.imageviewer.ImageFragment;
import com.Renrivo.android.imageviewer.ImageViewPager;
import com.Renrivo.android.slitte.PhotoAlbumImagesBigActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFragmentAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener
{
	
	/**
	 * Position to the fragment most recently built for it; weak references let pages dropped by
	 * the pager be collected while their position key stays in the map.
	 */
	private Map<Integer, WeakReference<Fragment>>			m_WeakFragmentMap	= new HashMap<Integer, WeakReference<Fragment>>();
	/**
	 * One bundle per page, in page order; its size is the page count.
	 */
	private ArrayList<Bundle>								m_ViewArgs			= new ArrayList<Bundle>();
	private ImageViewPager									m_ViewPager			= null;
	
	/**
	 * Handed to every new fragment in getItem and changed by showOrHideImageDescription.
	 */
	private boolean											m_bShowDescription	= true;
	
	private IGalleryInterface								m_giGestureCallback;
	
	/**
	 * Benötigt die View auf der das Adapter-Widget liegen soll
	 */
	public ImageFragmentAdapter(	final PhotoAlbumImagesBigActivity _activity,
									final ImageViewPager _pager,
									boolean _fShowDescription)
	{
		super(_activity.getSupportFragmentManager());
		Logger.enter();
		m_ViewPager = _pager;
		// The adapter attaches itself here, so callers only construct it and never call setAdapter
		// themselves.
		m_ViewPager.setAdapter(this);
		m_ViewPager.setOnPageChangeListener(this);
		m_ViewPager.setOffscreenPageLimit(4); // TODO: Variable
		// Auf alten Android-Versionen nur eine Seite vorhalten
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			m_ViewPager.setOffscreenPageLimit(1);
		}
		m_bShowDescription = _fShowDescription;
		
		// The activity doubles as IGalleryInterface and receives every page selection.
		m_giGestureCallback = _activity;
	}
	
	public IGalleryInterface getCallback()
	{
		return m_giGestureCallback;
	}
	
	public void addImageViews(List<Bundle> _lBundleList)
	{
		Logger.enter();
		for (Bundle bundle : _lBundleList)
		{
			// Inserting at the current size appends, so bundle i of the argument list lands after
			// all existing pages in the same order.
			int position = m_ViewArgs.size();
			m_ViewArgs.add(position, bundle);
		}
		notifyDataSetChanged();
	}
	
	public void resetAllViews(boolean _fIsVertical)
	{
		
	}
	
	public Fragment getFragment(int _position)
	{
		Logger.enter();
		WeakReference<Fragment> weakFragment = m_WeakFragmentMap.get(_position);
		// A missing entry or a collected fragment falls through to getItem, which builds a new one
		// and replaces the map entry.
		return (weakFragment != null && weakFragment.get() != null) ? weakFragment.get() : getItem(_position);
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		Logger.enter();
		// Damit werden die Fragments immer geupdatet im Fall eine Fragments wurde gesetzt in der Map
		return PagerAdapter.POSITION_NONE;
	}
	
	public boolean clearViews()
	{
		boolean fChanged = false;
		
		// With no bundles nothing is notified and false is returned; the heap is still logged.
		if (!m_ViewArgs.isEmpty())
		{
			int count = m_ViewArgs.size();
			m_ViewArgs.clear();
			// The map is emptied together with the list so getFragment cannot return a fragment
			// built from a discarded bundle.
			m_WeakFragmentMap.clear();
			fChanged = true;
			notifyDataSetChanged();
			Logger.i("Views geloescht! Anzahl: " + count);
		}
		
		Logger.logHeap();
		if (fChanged)
		{
			// Garbage collection is requested only when pages were actually removed.
			System.gc();
			System.gc();
		}
		
		return fChanged;
	}
	
	@Override
	public Fragment getItem(int _position)
	{
		Logger.enter();
		// ArrayList.get throws for a position at or beyond getCount.
		Fragment fragment = ImageFragment.newInstance(_position, m_ViewArgs.get(_position), m_bShowDescription, m_ViewPager, this);
		
		WeakReference<Fragment> weakFragment = m_WeakFragmentMap.get(_position);
		if (weakFragment != null)
		{
			// The old reference is cleared so the previous fragment for this position is no longer
			// reachable through the map.
			weakFragment.clear();
		}
		
		m_WeakFragmentMap.put(_position, new WeakReference(fragment));
		// The pager keeps its own position-to-fragment link, updated on every creation.
		m_ViewPager.setObjectForPosition(fragment, _position);
		return fragment;
	}
	
	@Override
	public int getCount()
	{
		return (m_ViewArgs != null) ? m_ViewArgs.size() : 0;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		Logger.enter();
		// The weak reference is cleared but its key stays, so a later getFragment for this
		// position falls back to getItem.
		super.destroyItem(container, position, object);
		WeakReference<Fragment> weakFragment = m_WeakFragmentMap.get(position);
		if (weakFragment != null)
		{
			if (m_ViewArgs != null && m_ViewArgs.size() > position)
			{
				String strUrl = m_ViewArgs.get(position).getString("image_scource");
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					int breakIt = strUrl.lastIndexOf(".");
					String strLastPart = "";
					if (breakIt != -1)
					{
						strLastPart = strUrl.substring(0, breakIt) + "_w480" + strUrl.substring(breakIt, strUrl.length());
					}
				}
			}
			
			weakFragment.clear();
		}
	}
	
	public synchronized void showOrHideImageDescription(boolean _fShow)
	{
		Logger.enter();
		m_bShowDescription = _fShow;
		// Only fragments still reachable are changed; pages built later get the new flag through
		// getItem.
		for (WeakReference<Fragment> weakRefView : m_WeakFragmentMap.values())
		{
			ImageFragment cachedView = (ImageFragment) weakRefView.get();
			if (cachedView != null)
			{
				// Hiding uses mode 2; showing uses 0 for rotation 0 or 180 and 1 otherwise; a
				// fragment whose description text is empty gets 2 even when showing.
				if (m_bShowDescription == false)
				{
					cachedView.toggleDescriptionViewVisibility(2);
				}
				else if (m_bShowDescription == true && cachedView.getTvDescription().getText().length() > 0)
				{
					if (cachedView.getTvDescription().getText().length() > 0)
					{
						Display display = ((WindowManager) m_ViewPager.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180)
						{
							cachedView.toggleDescriptionViewVisibility(0);
						}
						else
						{
							cachedView.toggleDescriptionViewVisibility(1);
						}
					}
				}
				else
				{
					cachedView.toggleDescriptionViewVisibility(2);
				}
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int _state)
	{}
	
	@Override
	public void onPageScrolled(int _position, float _positionOffset, int _positionOffsetPixels)
	{}

	@Override
	public void onPageSelected(int _position)
	{
		Logger.enter();
		// Forwards to the activity given in the constructor.
		m_giGestureCallback.onPageSelected(_position);
	}

	public boolean getShowDescription() {
		
		return this.m_bShowDescription;
	}
}
