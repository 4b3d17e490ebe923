package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A tapp a web page created (Gson, Tab's keys plus parentTappID, color, colorText). It lasts for
 * one run of the app and while its parent tapp exists.
 */
public class SubTapp extends Tab
	{
	@SerializedName("parentTappID")
	private int		m_iParentTappID	= -1;
	@SerializedName("color")
	private String	m_strColor;
	@SerializedName("colorText")
	private String	m_strColorText;

	public SubTapp()
		{
		// Gson uses this no-args constructor, so parsed sub-tapps also start marked as sub-tapps
		// with sort id -1.
		setIsSubTapp(true);
		setSortId(-1);
		}

	public void setParentTappID(int _parentTappID)
		{
		m_iParentTappID = _parentTappID;
		}

	/** @return the background colour (#rrggbb) or null */
	public String getColor()
		{
		return m_strColor;
		}

	/** @return the text colour (#rrggbb) or null */
	public String getColorText()
		{
		return m_strColorText;
		}

	/** @return false if the sub-tapp has to go: the app restarted or its parent tapp is gone */
	public boolean checkTapp(boolean _restart)
		{
		// A restart discards the sub-tapp whatever its parent is.
		if (_restart)
			return false;
		// The database is asked only when there is a parent id. The sub-tapp stays only while that
		// tapp is stored.
		return m_iParentTappID <= 0 || DBTabsManager.getInstance().areTappsThere(new ArrayList<>(Collections.singletonList(m_iParentTappID)));
		}

	@Override
	public void writeToParcel(Parcel _dest, int _flags)
		{
		// Tab's fields come first, then these three, in the order SubTapp(Parcel) reads them.
		super.writeToParcel(_dest, _flags);
		_dest.writeInt(m_iParentTappID);
		_dest.writeString(m_strColor);
		_dest.writeString(m_strColorText);
		}

	protected SubTapp(Parcel _in)
		{
		super(_in);
		m_iParentTappID = _in.readInt();
		m_strColor = _in.readString();
		m_strColorText = _in.readString();
		}

	/**
	 * Declared here so unparcelling yields a SubTapp with its own fields, not a plain Tab.
	 */
	public static final Parcelable.Creator<SubTapp> CREATOR = new Parcelable.Creator<SubTapp>()
		{
		@Override
		public SubTapp createFromParcel(Parcel _in)
			{
			return new SubTapp(_in);
			}

		@Override
		public SubTapp[] newArray(int _size)
			{
			return new SubTapp[_size];
			}
		};
	}
