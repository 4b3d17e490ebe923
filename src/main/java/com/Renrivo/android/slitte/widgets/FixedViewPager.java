/*
 * Wraps both touch entry points of ViewPager so that an IllegalArgumentException thrown inside
 * them is caught and the event is reported as not handled.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores the "pointerIndex out of range" errors of multi-touch gestures.
 */
public class FixedViewPager extends ViewPager
{
	public FixedViewPager(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent _ev)
	{
		try
		{
			return super.onInterceptTouchEvent(_ev);
		}
		catch (IllegalArgumentException e)
		{
			// Returning false means the pager does not take over the gesture, so the child views
			// keep receiving it.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent _ev)
	{
		try
		{
			return super.onTouchEvent(_ev);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
}
