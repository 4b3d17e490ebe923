// Stand-in for the project-local variant of PagerSlidingTabStrip (not served): a strip of the pager's page
// titles with an indicator under the current one; tapping a title selects that page. Called members only.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener
{
	private final LinearLayout m_llTabs;
	private final Paint m_paint = new Paint();
	private ViewPager m_viewPager;
	private ViewPager.OnPageChangeListener m_delegate;
	private int m_iCurrent, m_iIndicatorColor = Color.WHITE, m_iIndicatorHeight = 4, m_iUnderlineColor, m_iUnderlineHeight, m_iPadding = 12;
	private float m_fOffset;
	private boolean m_bTextShadow;

	public PagerSlidingTabStrip(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		setWillNotDraw(false);
		m_llTabs = new LinearLayout(_context);
		addView(m_llTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager _pager, boolean _bLoggedIn)
	{
		m_viewPager = _pager;
		_pager.setOnPageChangeListener(this);
		notifyDataSetChanged(_bLoggedIn);
	}

	public void notifyDataSetChanged(boolean _bLoggedIn)
	{
		m_llTabs.removeAllViews();
		// Without an adapter this stub just leaves the strip empty, whereas the library's
		// setViewPager throws an IllegalStateException.
		if (m_viewPager == null || m_viewPager.getAdapter() == null) return;
		for (int i = 0; i < m_viewPager.getAdapter().getCount(); i++)
		{
			final int iPos = i;
			TextView tv = new TextView(getContext());
			tv.setText(m_viewPager.getAdapter().getPageTitle(i));
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(m_iPadding, 0, m_iPadding, 0);
			tv.setOnClickListener(new OnClickListener() { public void onClick(View _v) { m_viewPager.setCurrentItem(iPos); } });
			m_llTabs.addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		m_iCurrent = m_viewPager.getCurrentItem();
		setTextShadowVisible(m_bTextShadow);
	}


	public void setOnPageChangeListener(ViewPager.OnPageChangeListener _listener) { m_delegate = _listener; }
	public void setIndicatorColor(int _iColor) { m_iIndicatorColor = _iColor; invalidate(); }
	public void setIndicatorHeight(int _iPx) { m_iIndicatorHeight = _iPx; invalidate(); }
	public void setUnderlineColorResource(int _iRes) { m_iUnderlineColor = getResources().getColor(_iRes); invalidate(); }
	public void setUnderlineHeight(int _iPx) { m_iUnderlineHeight = _iPx; invalidate(); }
	/**
	 * The divider colour is ignored in this stub, so no dividers are drawn between tabs, whereas
	 * the library's strip paints dividers in this colour.
	 */
	public void setDividerColor(int _iColor) { }
	/**
	 * The padding is only stored here, so tabs already built keep their old padding until
	 * notifyDataSetChanged, whereas the library restyles its existing tabs at once.
	 */
	public void setTabPaddingLeftRight(int _iPx) { m_iPadding = _iPx; }

	public void setTextShadowVisible(boolean _bVisible)
	{
		m_bTextShadow = _bVisible;
		for (int i = 0; i < m_llTabs.getChildCount(); i++)
			((TextView) m_llTabs.getChildAt(i)).setShadowLayer(_bVisible ? 2 : 0, 1, 1, Color.DKGRAY);
	}

	@Override
	protected void onDraw(Canvas _canvas)
	{
		super.onDraw(_canvas);
		int h = getHeight();
		m_paint.setColor(m_iUnderlineColor);
		_canvas.drawRect(0, h - m_iUnderlineHeight, m_llTabs.getWidth(), h, m_paint);
		View cur = m_llTabs.getChildAt(m_iCurrent);
		if (cur == null) return;
		float left = cur.getLeft(), right = cur.getRight();
		View next = m_llTabs.getChildAt(m_iCurrent + 1);
		if (next != null && m_fOffset > 0)
		{
			left += m_fOffset * (next.getLeft() - left);
			right += m_fOffset * (next.getRight() - right);
		}
		m_paint.setColor(m_iIndicatorColor);
		_canvas.drawRect(left, h - m_iIndicatorHeight, right, h, m_paint);
	}

	@Override
	public void onPageScrolled(int _iPos, float _fOffset, int _iPx)
	{
		m_iCurrent = _iPos;
		m_fOffset = _fOffset;
		invalidate();
		if (m_delegate != null) m_delegate.onPageScrolled(_iPos, _fOffset, _iPx);
	}

	@Override
	public void onPageSelected(int _iPos)
	{
		m_iCurrent = _iPos;
		m_fOffset = 0;
		View v = m_llTabs.getChildAt(_iPos);
		if (v != null) smoothScrollTo(v.getLeft() - (getWidth() - v.getWidth()) / 2, 0);
		invalidate();
		if (m_delegate != null) m_delegate.onPageSelected(_iPos);
	}

	@Override
	public void onPageScrollStateChanged(int _iState)
	{
		if (m_delegate != null) m_delegate.onPageScrollStateChanged(_iState);
	}
}
