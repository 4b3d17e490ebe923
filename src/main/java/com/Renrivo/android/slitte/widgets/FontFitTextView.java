package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A one-line text that shrinks its font until it fits the width, down to a minimum size. */
public class FontFitTextView extends TextView
	{
	private final float	m_fMaxTextSize;
	private float		m_fMinTextSize	= 1f;

	public FontFitTextView(Context _context, AttributeSet _attrs)
		{
		super(_context, _attrs);
		// The size from the layout is the largest fit() ever uses, so text can grow back after a
		// shorter text is set.
		m_fMaxTextSize = getTextSize();
		setSingleLine(true);
		}

	/** @param _minTextSize in pixels */
	public void setMinTextSize(float _minTextSize)
		{
		m_fMinTextSize = _minTextSize;
		}

	/** Sets the text and fits it again. */
	public void setTextOverride(String _text)
		{
		setText(_text);
		fit(getWidth());
		}

	@Override
	protected void onSizeChanged(int _w, int _h, int _oldw, int _oldh)
		{
		super.onSizeChanged(_w, _h, _oldw, _oldh);
		// Only a width change refits; a change in height alone keeps the size.
		if (_w != _oldw)
			fit(_w);
		}

	private void fit(int _width)
		{
		int iAvailable = _width - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, so setTextOverride does not fit yet; onSizeChanged fits
		// once a width is known.
		if (iAvailable <= 0)
			return;
		String strText = getText().toString();
		// Measured on a copy, so only the setTextSize call below changes the view's own paint.
		Paint paint = new Paint(getPaint());
		float fSize = m_fMaxTextSize;
		paint.setTextSize(fSize);
		while (fSize > m_fMinTextSize && paint.measureText(strText) > iAvailable)
			{
			// Steps of 1 px, never below the minimum. With 20 px max and 12 px min there are at
			// most 8 steps; text still too wide at 12 px stays at 12 px.
			fSize = Math.max(m_fMinTextSize, fSize - 1f);
			paint.setTextSize(fSize);
			}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
		}
	}
