/*
 * Draws one icon glyph, in the typeface Iconify picks for the icon, centered in the drawable's
 * bounds. The text size equals the bounds' height. sizeRes sets a square size that also becomes
 * the intrinsic size.
 */
package com.Renrivo.android.iconify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/** An icon of Iconify drawn as a square drawable. */
public class IconDrawable extends Drawable
	{
	private final Context			m_context;
	private final Iconify.IconValue	m_icon;
	private final TextPaint			m_paint	= new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stays -1 until sizeRes is called, so until then the drawable reports no intrinsic width or
	 * height.
	 */
	private int						m_iSize	= -1;

	public IconDrawable(Context _context, Iconify.IconValue _icon)
		{
		m_context = _context;
		m_icon = _icon;
		m_paint.setTypeface(Iconify.getTypeface(_context, _icon.formattedName()));
		m_paint.setTextAlign(Paint.Align.CENTER);
		}

	/** @param _dimenRes the edge length as a dimension resource */
	public IconDrawable sizeRes(int _dimenRes)
		{
		m_iSize = m_context.getResources().getDimensionPixelSize(_dimenRes);
		setBounds(0, 0, m_iSize, m_iSize);
		invalidateSelf();
		return this;
		}

	@Override
	public int getIntrinsicWidth()
		{
		return m_iSize;
		}

	@Override
	public int getIntrinsicHeight()
		{
		return m_iSize;
		}

	@Override
	public void draw(Canvas _canvas)
		{
		Rect bounds = getBounds();
		m_paint.setTextSize(bounds.height());
		String strIcon = String.valueOf(m_icon.character());
		Rect textBounds = new Rect();
		m_paint.getTextBounds(strIcon, 0, 1, textBounds);
		// Centers the glyph's ink vertically. With bounds top 0, height 48 and glyph bounds -40..4
		// (height 44), the baseline is 0 + (48 + 44) / 2 - 4 = 42, so the ink spans 2 to 46.
		float fBaseline = bounds.top + (bounds.height() + textBounds.height()) / 2f - textBounds.bottom;
		// The paint's CENTER alignment centers the glyph horizontally on this x.
		_canvas.drawText(strIcon, bounds.exactCenterX(), fBaseline, m_paint);
		}

	@Override
	public void setAlpha(int _alpha)
		{
		m_paint.setAlpha(_alpha);
		invalidateSelf();
		}

	@Override
	public void setColorFilter(ColorFilter _colorFilter)
		{
		m_paint.setColorFilter(_colorFilter);
		invalidateSelf();
		}

	@Override
	public int getOpacity()
		{
		return PixelFormat.TRANSLUCENT;
		}
	}
