/*
 * Models an orderable article parsed from server JSON, with its option groups and a price in
 * cents. It also carries state set at order time: the person it is for, a special marker and a
 * selection flag. The copy constructor duplicates each option group, so option checks on the copy
 * stay apart from the original. getTotalPrice adds the prices of checked options to the base
 * price.
 */
package com.Renrivo.android.slitte.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An article that can be ordered: {"ID", "ArticleNo", "Name", "Price" (cents), "ArticleGroupID",
 * "ArticleAreaID", "TableCheck", "ImagePath", "OptionGroups": [ArticleOptionGroup]}.
 */
public class Article
	{
	public enum SpecialArticle
		{
		NONE, LASTORDER
		}

	/** The article's image on the server. */
	public static class ArticleImage
		{
		private final String	m_strServerImagePath;

		ArticleImage(String _serverImagePath)
			{
			m_strServerImagePath = _serverImagePath;
			}

		public String getServerImagePath()
			{
			return m_strServerImagePath;
			}
		}

	private final long							m_lArticleId;
	private final String						m_strArticleNo;
	private final String						m_strArticleName;
	private final int							m_iPrice;
	private final long							m_lArticleGroupId;
	/**
	 * Not final, unlike the other server fields, because setArticleAreaId can reassign the area.
	 */
	private long								m_lArticleAreaId;
	private final int							m_iTableCheck;
	private final ArticleImage					m_image;
	/**
	 * Never null, and empty when the JSON has no option groups.
	 */
	private final ArrayList<ArticleOptionGroup>	m_alOptionGroups	= new ArrayList<>();
	/**
	 * Articles from JSON always start as NONE.
	 */
	private SpecialArticle						m_specialArticle	= SpecialArticle.NONE;
	private String								m_strPersonId;
	private boolean								m_bSelected;

	public Article(JSONObject _json)
		{
		m_lArticleId = _json.optLong("ID");
		m_strArticleNo = _json.isNull("ArticleNo") ? null : _json.optString("ArticleNo");
		m_strArticleName = _json.isNull("Name") ? null : _json.optString("Name");
		m_iPrice = _json.optInt("Price");
		m_lArticleGroupId = _json.optLong("ArticleGroupID");
		m_lArticleAreaId = _json.optLong("ArticleAreaID");
		m_iTableCheck = _json.optInt("TableCheck");
		// A null or empty path leaves the image null, so a non-null image always carries a
		// non-empty path.
		m_image = _json.isNull("ImagePath") || _json.optString("ImagePath").isEmpty() ? null : new ArticleImage(_json.optString("ImagePath"));
		JSONArray jsonGroups = _json.optJSONArray("OptionGroups");
		// Entries of OptionGroups that are not objects are skipped.
		for (int i = 0; jsonGroups != null && i < jsonGroups.length(); i++)
			if (jsonGroups.optJSONObject(i) != null)
				m_alOptionGroups.add(new ArticleOptionGroup(jsonGroups.optJSONObject(i)));
		}

	/** A copy with its own options, so options checked on it leave the original unchanged. */
	public Article(Article _article)
		{
		m_lArticleId = _article.m_lArticleId;
		m_strArticleNo = _article.m_strArticleNo;
		m_strArticleName = _article.m_strArticleName;
		m_iPrice = _article.m_iPrice;
		m_lArticleGroupId = _article.m_lArticleGroupId;
		m_lArticleAreaId = _article.m_lArticleAreaId;
		m_iTableCheck = _article.m_iTableCheck;
		// The image is shared between the copies, and its path field is final.
		m_image = _article.m_image;
		for (ArticleOptionGroup group : _article.m_alOptionGroups)
			m_alOptionGroups.add(new ArticleOptionGroup(group));
		m_specialArticle = _article.m_specialArticle;
		m_strPersonId = _article.m_strPersonId;
		m_bSelected = _article.m_bSelected;
		}

	public long getArticleId()
		{
		return m_lArticleId;
		}

	public String getArticleNo()
		{
		return m_strArticleNo;
		}

	public String getArticleName()
		{
		return m_strArticleName;
		}

	public long getArticleGroupId()
		{
		return m_lArticleGroupId;
		}

	public long getArticleAreaId()
		{
		return m_lArticleAreaId;
		}

	public void setArticleAreaId(long _articleAreaId)
		{
		m_lArticleAreaId = _articleAreaId;
		}

	/** 2 = the article needs a table number */
	public int getTableCheck()
		{
		return m_iTableCheck;
		}

	/** @return null when the article has no image */
	public ArticleImage getImage()
		{
		return m_image;
		}

	public ArrayList<ArticleOptionGroup> getArticleOptionGroups()
		{
		return m_alOptionGroups;
		}

	/** @param _onlyArticle true: the article's own price; false: with the checked options @return cents */
	public int getTotalPrice(boolean _onlyArticle)
		{
		int iPrice = m_iPrice;
		// Example: a base of 250 with checked options of 50 and 30 returns 330. With _onlyArticle
		// true the result is 250 regardless of checks.
		if (!_onlyArticle)
			for (ArticleOptionGroup group : m_alOptionGroups)
				for (ArticleOption option : group.getOptions())
					if (option.isChecked())
						iPrice += option.getPrice();
		return iPrice;
		}

	public SpecialArticle getSpecialArticle()
		{
		return m_specialArticle;
		}

	public void setSpecialArticle(SpecialArticle _specialArticle)
		{
		m_specialArticle = _specialArticle;
		}

	/** @return the person (card) the article is ordered for; null for the guest himself */
	public String getPersonId()
		{
		return m_strPersonId;
		}

	public void setPersonId(String _personId)
		{
		m_strPersonId = _personId;
		}

	public boolean isSelected()
		{
		return m_bSelected;
		}

	public void setSelected(boolean _selected)
		{
		m_bSelected = _selected;
		}
	}
