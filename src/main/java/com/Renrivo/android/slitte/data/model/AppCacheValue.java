package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.manager.AppCacheManager;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A value a web page keeps in the app cache (Gson): public, protected (readable by the tapps in
 * tappIDs) or private to its tapp. A null object deletes the entry.
 */
public class AppCacheValue
	{
	/**
	 * These names are the JSON keys. The fields may be renamed, but the keys may not unless every
	 * reader and writer changes with them.
	 */
	@SerializedName("key")
	private String							m_strKey;
	@SerializedName("type")
	private AppCacheManager.AppCacheType	m_type;
	@SerializedName("tappID")
	private int								m_iTappID;
	@SerializedName("tappIDs")
	private ArrayList<Integer>				m_alTappIDs;
	/**
	 * Gson reads this back as its generic types (maps, lists, numbers, strings), not as the class
	 * that was stored.
	 */
	@SerializedName("object")
	private Object							m_object;

	public AppCacheValue(String _key, AppCacheManager.AppCacheType _type, int _tappID, ArrayList<Integer> _tappIDs, Object _object)
		{
		m_strKey = _key;
		m_type = _type;
		m_iTappID = _tappID;
		m_alTappIDs = _tappIDs;
		m_object = _object;
		}

	public String getKey()
		{
		return m_strKey;
		}

	public AppCacheManager.AppCacheType getType()
		{
		return m_type;
		}

	public int getTappID()
		{
		return m_iTappID;
		}

	public void setTappID(int _tappID)
		{
		m_iTappID = _tappID;
		}

	public ArrayList<Integer> getTappIDs()
		{
		return m_alTappIDs;
		}

	public Object getObject()
		{
		return m_object;
		}
	}
