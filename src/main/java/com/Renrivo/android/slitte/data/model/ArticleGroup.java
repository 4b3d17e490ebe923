/*
 * Holds one entry of the order list's group list, built either from server JSON or field by field
 * through the setters. The JSON constructor reads only id, name and area id; the header,
 * favourites, history and special-type fields start as false or NONE and are set afterwards by
 * callers.
 */
package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/**
 * An article area or group of the order list: {"ID", "Name", "ArticleAreaID"}. A group holds the
 * id of its area (0 = none); an area has no ArticleAreaID (-1).
 */
public class ArticleGroup
	{
	public static final long	ARTICLEGROUP_FAVORITES_ID	= -2;

	public enum SpecialType
		{
		NONE, LASTORDER, ENDOFLIST
		}

	private long		m_lId;
	private String		m_strName;
	/**
	 * Also -1 for objects built with the no-argument constructor, so they read as an area; no
	 * setter exists for this field.
	 */
	private long		m_lArticleAreaId						= -1;
	private boolean		m_bIsHeader;
	private boolean		m_bIsFavorites;
	private boolean		m_bFavoriteAndLastOrderHistory;
	private SpecialType	m_specialType							= SpecialType.NONE;

	public ArticleGroup()
		{
		}

	public ArticleGroup(JSONObject _json)
		{
		m_lId = _json.optLong("ID");
		// isNull is checked first because optString would turn a JSON null into the text "null".
		m_strName = _json.isNull("Name") ? null : _json.optString("Name");
		// A missing key yields -1 (an area); a present key yields its value, so 0 marks a group
		// outside any area.
		m_lArticleAreaId = _json.optLong("ArticleAreaID", -1);
		}

	public long getId()
		{
		return m_lId;
		}

	public void setId(long _id)
		{
		m_lId = _id;
		}

	public String getName()
		{
		return m_strName;
		}

	public void setName(String _name)
		{
		m_strName = _name;
		}

	public long getArticleAreaId()
		{
		return m_lArticleAreaId;
		}

	public boolean isHeader()
		{
		return m_bIsHeader;
		}

	public void setIsHeader(boolean _isHeader)
		{
		m_bIsHeader = _isHeader;
		}

	public boolean isFavorites()
		{
		return m_bIsFavorites;
		}

	public void setIsFavorites(boolean _isFavorites)
		{
		m_bIsFavorites = _isFavorites;
		}

	public boolean isLastOrder()
		{
		// Derived from the special type alone; there is no separate last-order field.
		return m_specialType == SpecialType.LASTORDER;
		}

	public SpecialType getSpecialType()
		{
		return m_specialType;
		}

	public void setSpecialType(SpecialType _specialType)
		{
		m_specialType = _specialType;
		}

	public boolean getFavoriteAndLastOrderHistory()
		{
		return m_bFavoriteAndLastOrderHistory;
		}

	public void setFavoriteAndLastOrderHistory(boolean _value)
		{
		m_bFavoriteAndLastOrderHistory = _value;
		}
	}
