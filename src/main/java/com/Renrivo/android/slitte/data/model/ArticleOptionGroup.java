/*
 * Collects the options of one group from JSON in array order; the copy constructor copies every
 * option, so checking one in the copy leaves the original untouched.
 */
package com.Renrivo.android.slitte.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A group of article options: {"Options": [ArticleOption]}. */
public class ArticleOptionGroup
	{
	private final ArrayList<ArticleOption>	m_alOptions	= new ArrayList<>();

	public ArticleOptionGroup(JSONObject _json)
		{
		JSONArray jsonOptions = _json.optJSONArray("Options");
		// A missing Options array leaves the list empty; entries that are not objects are skipped.
		for (int i = 0; jsonOptions != null && i < jsonOptions.length(); i++)
			if (jsonOptions.optJSONObject(i) != null)
				m_alOptions.add(new ArticleOption(jsonOptions.optJSONObject(i)));
		}

	public ArticleOptionGroup(ArticleOptionGroup _group)
		{
		for (ArticleOption option : _group.m_alOptions)
			m_alOptions.add(new ArticleOption(option));
		}

	public ArrayList<ArticleOption> getOptions()
		{
		// The live list is returned, so a caller's changes show up in this group.
		return m_alOptions;
		}
	}
