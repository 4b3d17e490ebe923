/*
 * Holds one selectable option of an article with its price and checked state; the copy constructor
 * lets each copy track its own checked state while id, name and price stay fixed.
 */
package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/** An option of an article: {"ID", "Name", "Price" (cents)}; checked when the guest chose it. */
public class ArticleOption
	{
	private final long		m_lId;
	private final String	m_strName;
	private final int		m_iPrice;
	private boolean			m_bChecked;

	public ArticleOption(JSONObject _json)
		{
		m_lId = _json.optLong("ID");
		m_strName = _json.isNull("Name") ? null : _json.optString("Name");
		// A missing or non-numeric Price reads as 0 cents.
		m_iPrice = _json.optInt("Price");
		}

	public ArticleOption(ArticleOption _option)
		{
		m_lId = _option.m_lId;
		m_strName = _option.m_strName;
		m_iPrice = _option.m_iPrice;
		m_bChecked = _option.m_bChecked;
		}

	public long getId()
		{
		return m_lId;
		}

	public String getArticleOptionName()
		{
		return m_strName;
		}

	public int getPrice()
		{
		return m_iPrice;
		}

	public boolean isChecked()
		{
		return m_bChecked;
		}

	public void setChecked(boolean _checked)
		{
		m_bChecked = _checked;
		}
	}
