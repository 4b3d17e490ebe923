/*
 * Holds the settings of one app tab and moves them between the formats the program uses: org.json
 * objects read through set(), Gson through the six @SerializedName fields (Gson skips transient
 * fields), Android Parcels through writeToParcel and the Parcel constructor, and in-memory copies
 * through the copy constructor. Tabs sort by sort id through compareTo, and hasChanged tells
 * whether two tabs differ in their shown strings. The remaining members are plain accessors over
 * unsynchronized fields, and the UACID list is stored and returned by reference rather than
 * copied.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.Renrivo.android.slitte.Globals;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab implements Comparable<Tab>, Parcelable {
	/**
	 * Tab-name constants; set() compares the parsed Name against TAB_ARTICLES, so that value must
	 * match the Name the JSON sends for the intro-text rule to apply.
	 */
	public final static String	TAB_INFO			= "Info";
	public final static String	TAB_ETICKETS		= "eTickets";
	public final static String	TAB_LOCATION		= "LocationData";
	public final static String	TAB_MORE			= "More";
	public final static String	TAB_TICKER			= "Ticker";
	public final static String	TAB_ALBUMS			= "Albums";
	public final static String	TAB_TABLES			= "Tables";
	public final static String	TAB_ACCOUNT			= "Account";
	public final static String	TAB_ARTICLES		= "Articles";
	public final static String	TAB_SCHEDULER		= "Scheduler";
	public final static String	TAB_ROOMS			= "Rooms";
	public final static String	TAB_OPEN_BOOKINGS	= "OpenBookings";
	public final static String	TAB_ACTIVE_CARDS	= "ActiveCards";
	public final static String	TAB_CONFIG			= "Config";
	public final static String	TAB_ABOUT_APP		= "About";
	public final static String	TAB_KIOSK_MODE		= "KioskMode";
	
	/**
	 * Key strings whose values equal their own constant names; nothing in this class reads them.
	 */
	public final static String	TAB_ARGS_URL		= "TAB_ARGS_URL";
	public final static String	TAB_ARGS_PARCEL		= "TAB_ARGS_PARCEL";
	public final static String	TAB_ARGS_TEXT		= "TAB_ARGS_TEXT";
	public final static String	TAB_ARGS_BROWSERS	= "TAB_ARGS_BROWSERS";

	/**
	 * Groups seven of the tab-name constants above; this class itself never reads the array.
	 */
	public final static String[]	TOBIT_TABS		= { TAB_ALBUMS, TAB_ARTICLES, TAB_INFO, TAB_LOCATION, TAB_ROOMS, TAB_TABLES, TAB_TICKER };

	/**
	 * Fields marked transient are skipped by Gson, so only the six annotated fields are written
	 * and read, under the JSON names given in their annotations.
	 */
	private transient String	m_strName			= null;
	private transient boolean	m_bDisplay			= false;
	private transient long		m_lTimestamp		= 0;
	@SerializedName("sortID")
	private int					m_iSortId			= 0;
	@SerializedName("name")
	private String				m_strText			= null;
	@SerializedName("url")
	private String				m_strUrl			= null;
	private transient boolean	m_bUrlLoaded		= false;
	private transient String	m_strBrowser		= null;
	@SerializedName("icon")
	private String				m_strIcon			= null;
	
	private transient int		m_iTappTypeID		= 0;
	private transient String	m_strHintText		= null;
	private transient boolean	m_bIsSelected		= false;
	
	private transient int		m_iRssListType		= 0;
	/**
	 * Starts true, but set() turns it false whenever ShowRSSDate is missing or JSON null.
	 */
	private transient boolean	m_bShowRSSDate		= true;
	private transient String	m_strIntroText		= null;
	
	private transient String	m_strTappImage		= null;
	private transient String	m_strHeadline		= null;
	@SerializedName("tappID")
	private int					m_iTappID			= -1;
	/**
	 * Stays null until set() sees UserGroupIds or setUACIDs is called, so callers of getUACIDs
	 * must handle null.
	 */
	private transient ArrayList<Integer> m_UACIDs	= null;
	private transient Globals.eDataTypes m_dataType = Globals.eDataTypes.All;
	
	private transient boolean	m_showOnlyAdminMode = false;
	private transient boolean	m_isNotURLRoot		= false;
	private transient boolean	m_loadOnFristShow	= false;
	private transient boolean	m_isPostURLLoad		= false;
	/**
	 * Defaults to true; set() changes it only when SendAuthenticationHeader is present.
	 */
	private transient boolean	m_isSendAuthenticationHeader = true;
	private transient boolean	m_injectHeader		= false;
	
	@SerializedName("isExclusiveView")
	private boolean				m_isExclusiveTapp	= false;
	private transient boolean	m_isSubTapp			= false;

	
	// --------------------------------------------------------------------------------------------
	// Constructor / set()
	public Tab(JSONObject _jsonTab)
		{
		set(_jsonTab);
		}


	/**
	 * Leaves every field at its declared default, e.g. tapp id -1, send-authentication-header true
	 * and show-RSS-date true.
	 */
	public Tab()
		{
		}


	/**
	 * @param _strName
	 * @param _strText
	 */
	public Tab(final String _strName, final String _strText)
		{
		// Only name and text are set; every other field keeps its declared default.
		m_strName = _strName;
		m_strText = _strText;
		}


	/**
	 * @param _tab
	 */
	public Tab(Tab _tab)
		{
		// Copies field by field through the getters; the UACID list ends up shared with the source
		// tab because getUACIDs returns the field itself. URL-loaded, selected, show-RSS-date,
		// not-URL-root and inject-header are not copied and keep their defaults.
		m_strName = _tab.getName();
		m_bDisplay = _tab.isDisplayed();
		m_lTimestamp = _tab.getTimestamp();
		m_iSortId = _tab.getSortId();
		m_strText = _tab.getText();
		m_strUrl = _tab.getUrl();
		m_strBrowser = _tab.getBrowser();
		m_strIcon = _tab.getIcon();

		m_iTappTypeID = _tab.getTappTypeID();
		m_strHintText = _tab.getHintText();

		m_iRssListType = _tab.getRssDisplayType();
		m_strIntroText = _tab.getIntroText();
		
		m_strTappImage = _tab.getTappImage();
		m_strHeadline = _tab.getHeadline();
		m_iTappID = _tab.getTappID();
		
		m_UACIDs = _tab.getUACIDs();
		m_dataType = _tab.getDataType();

		m_showOnlyAdminMode = _tab.isShowOnlyAdminMode();
		m_loadOnFristShow = _tab.loadOnFirstShow();
		
		m_isPostURLLoad = _tab.isLoadPostURL();
		m_isSendAuthenticationHeader = _tab.isSendAuthenticationHeader();
		
		m_isExclusiveTapp = _tab.isExclusiveView();
		m_isSubTapp = _tab.isSubTapp();
		}


	/**
	 * @param _jsonTab
	 */
	public void set(JSONObject _jsonTab)
		{
		// A JSONException, such as a present key of the wrong type or a UserGroupIds value that is
		// not an array, stops parsing at that key: fields assigned earlier keep their new values,
		// later ones keep what they had.
		try
			{
			// Name, Text, URL, Browser and Icon are reset to null when missing or JSON null, so a
			// second call to set() fully replaces them.
			if (!_jsonTab.isNull("Name"))
				m_strName = _jsonTab.getString("Name");
			else
				m_strName = null;
			// Any number above zero counts as displayed, e.g. 2 gives true while 0 or -1 give
			// false; a missing key means false.
			if (_jsonTab.has("Display"))
				m_bDisplay = _jsonTab.getInt("Display") > 0;
			else
				m_bDisplay = false;
			// Unlike Display and SortID, a missing TimeStamp leaves the previous value in place;
			// the same holds below for RSSDisplayType, TappImagePath, Headline, TappID,
			// UserGroupIds and the boolean flags.
			if (_jsonTab.has("TimeStamp"))
				m_lTimestamp = _jsonTab.getLong("TimeStamp");
			if (_jsonTab.has("SortID"))
				m_iSortId = _jsonTab.getInt("SortID");
			else
				m_iSortId = 0;
			if (!_jsonTab.isNull("Text"))
				m_strText = _jsonTab.getString("Text");
			else
				m_strText = null;
			if (!_jsonTab.isNull("URL"))
				m_strUrl = _jsonTab.getString("URL");
			else
				m_strUrl = null;
			if (!_jsonTab.isNull("Browser"))
				m_strBrowser = _jsonTab.getString("Browser");
			else
				m_strBrowser = null;
			if (!_jsonTab.isNull("Icon"))
				m_strIcon = _jsonTab.getString("Icon");
			else
				m_strIcon = null;
			if (!_jsonTab.isNull("RSSDisplayType"))
				m_iRssListType = _jsonTab.getInt("RSSDisplayType");
			// Only exactly 1 turns the date on; 0 or 2 both give false.
			if (!_jsonTab.isNull("ShowRSSDate"))
				m_bShowRSSDate = _jsonTab.getInt("ShowRSSDate") == 1;
			else
				m_bShowRSSDate = false;
			// optInt yields 0 and optString an empty string when the key is absent; the empty hint
			// is then stored as null so getHintText returns null when there is no hint.
			m_iTappTypeID = _jsonTab.optInt("TappTypeID");
			m_strHintText = _jsonTab.optString("HintText");
			m_strHintText = m_strHintText.equalsIgnoreCase("") ? null : m_strHintText;
			
			// the articles tab shows its intro text as hint text
			if (!_jsonTab.isNull("IntroText") && (TAB_ARTICLES.equals(m_strName)))
				m_strHintText = _jsonTab.getString("IntroText");
			
			if (!_jsonTab.isNull("TappImagePath"))
				m_strTappImage = _jsonTab.getString("TappImagePath");
			if (_jsonTab.has("Headline"))
			{
				String strHeadline = _jsonTab.getString("Headline");
				// TextUtils.isEmpty also covers null, so an empty headline is ignored and the
				// previous headline is kept.
				if ((strHeadline != null) && !TextUtils.isEmpty(strHeadline))
					m_strHeadline = strHeadline;
			}
			if (_jsonTab.has("TappID"))
				m_iTappID = _jsonTab.getInt("TappID");
			
			// Builds a fresh list on each call and replaces any earlier one; an empty JSON array
			// gives an empty, non-null list.
			if (_jsonTab.has("UserGroupIds"))
				{
				JSONArray uacgroupIds = _jsonTab.getJSONArray("UserGroupIds");
				m_UACIDs = new ArrayList<>();
				for (int i = 0; i < uacgroupIds.length(); i++)
					m_UACIDs.add(uacgroupIds.getInt(i));
				}

			if (_jsonTab.has("ShowOnlyInAdminMode"))
				{
				m_showOnlyAdminMode = _jsonTab.getInt("ShowOnlyInAdminMode") > 0;
				}
			
			// org.json's getBoolean accepts JSON booleans and the strings true or false; any other
			// value throws and ends parsing here.
			if (_jsonTab.has("PostTobitAccessToken"))
				m_isPostURLLoad =_jsonTab.getBoolean("PostTobitAccessToken");
			if (_jsonTab.has("SendAuthenticationHeader"))
				m_isSendAuthenticationHeader = _jsonTab.getBoolean("SendAuthenticationHeader");
			
			if (_jsonTab.has("IsExclusiveView"))
				m_isExclusiveTapp =_jsonTab.getBoolean("IsExclusiveView");
			}
		catch (JSONException e)
			{
			// The exception is only printed, so callers get no sign that parsing stopped early.
			e.printStackTrace();
			}
		}


	// --------------------------------------------------------------------------------------------
	// getter/setter
	/**
	 * @return the m_strName
	 */
	public String getName()
		{
		return m_strName;
		}


	/**
	 * @param _name
	 */
	public void setName(final String _name)
		{
		m_strName = _name;
		}


	/**
	 * @param _bDisplayed
	 */
	public void setDisplayed(final boolean _bDisplayed)
		{
		m_bDisplay = _bDisplayed;
		}


	/**
	 * @return the m_bDisplay
	 */
	public boolean isDisplayed()
		{
		return m_bDisplay;
		}


	/**
	 * @param _type
	 */
	public void setRssDisplayType(final int _type)
		{
		m_iRssListType = _type;
		}


	public int getRssDisplayType()
		{
		return m_iRssListType;
		}


	/**
	 * @param _lTimestamp
	 */
	public void setTimestamp(final long _lTimestamp)
		{
		m_lTimestamp = _lTimestamp;
		}


	/**
	 * @return the m_lTimestamp
	 */
	public long getTimestamp()
		{
		return m_lTimestamp;
		}


	/**
	 * @param _iSortId
	 */
	public void setSortId(final int _iSortId)
		{
		m_iSortId = _iSortId;
		}


	/**
	 * @return the m_iSortId
	 */
	public int getSortId()
		{
		return m_iSortId;
		}


	/**
	 * @param _strText
	 */
	public void setText(final String _strText)
		{
		m_strText = _strText;
		}


	/**
	 * @return the m_strText
	 */
	public String getText()
		{
		return m_strText;
		}


	@SuppressWarnings("unused")
	public boolean isSelected()
		{
		return m_bIsSelected;
		}


	/**
	 * @param _bSelected
	 */
	@SuppressWarnings("unused")
	public void setSelected(final boolean _bSelected)
		{
		m_bIsSelected = _bSelected;
		}


	/**
	 * @return the m_strUrl
	 */
	public String getUrl()
		{
		return m_strUrl;
		}


	public void setUrl(String _strUrl)
		{
		m_strUrl = _strUrl;
		}


	public boolean isURLHTTPS()
	{
		return (m_strUrl != null) && m_strUrl.toLowerCase().startsWith("https");
	}


	public void setIcon(String strIconPath)
		{
		m_strIcon = strIconPath;
		}

	@SuppressWarnings("unused")
	public JSONObject toJSONTimestamp()
		{
		// Returns an object holding only TimeStamp with the current value, or null if the put
		// fails.
		JSONObject jsonTimestamp = null;
		try
			{
			jsonTimestamp = new JSONObject();
			jsonTimestamp.put("TimeStamp", m_lTimestamp);
			}
		catch (JSONException e)
			{
			e.printStackTrace();
			jsonTimestamp = null;
			}
		return jsonTimestamp;
		}


	/**
	 * @param _aTab
	 * @return true, wenn sich der übergebene Tab von diesem Tab unterscheidet; false, wenn der übergebene Tab null ist
	 */
	public boolean hasChanged(Tab _aTab)
		{
		// A null tab counts as unchanged rather than different.
		if (_aTab == null)
			return false;
		
		// For each string, when both sides are non-empty the contents are compared; otherwise it
		// counts as changed only when exactly one side is empty, so null and empty are treated
		// alike. E.g. text A against B is a change, null against empty is not.
		if ((!TextUtils.isEmpty(m_strText) && !TextUtils.isEmpty(_aTab.getText())) ? !m_strText.equals(_aTab.getText()) : (TextUtils.isEmpty(m_strText) ^ TextUtils.isEmpty(_aTab.getText())))
			return true;
		if ((!TextUtils.isEmpty(m_strUrl) && !TextUtils.isEmpty(_aTab.getUrl())) ? !m_strUrl.equals(_aTab.getUrl()) : (TextUtils.isEmpty(m_strUrl) ^ TextUtils.isEmpty(_aTab.getUrl())))
			return true;
		if ((!TextUtils.isEmpty(m_strBrowser) && !TextUtils.isEmpty(_aTab.getBrowser())) ? !m_strBrowser.equals(_aTab.getBrowser()) : (TextUtils.isEmpty(m_strBrowser) ^ TextUtils.isEmpty(_aTab.getBrowser())))
			return true;
		// Hint text and headline are compared only by emptiness, not content: hint x against y
		// gives no change, hint x against null does. Timestamp, sort id, tapp id and the flags are
		// not compared at all.
		if (((!TextUtils.isEmpty(m_strIcon) && !TextUtils.isEmpty(_aTab.getIcon())) ? !m_strIcon.equals(_aTab.getIcon()) : (TextUtils.isEmpty(m_strIcon) ^ TextUtils.isEmpty(_aTab.getIcon())))
				|| TextUtils.isEmpty(m_strHintText)	^ TextUtils.isEmpty(_aTab.getHintText())
				|| TextUtils.isEmpty(m_strHeadline)	^ TextUtils.isEmpty(_aTab.getHeadline()))
			return true;
		return false;
		}


	//	  ------------------------------------------
	@Override
	public int compareTo(Tab another)
		{
		// Orders by ascending sort id: 3 against 5 gives -2, so the tab with sort id 3 sorts
		// first; equal ids give 0.
		return m_iSortId - another.getSortId();
		}


	/**
	 * @return the m_strBrowser
	 */
	public String getBrowser()
		{
		return m_strBrowser;
		}


	/**
	 * @param _browser
	 *            the m_strBrowser to set
	 */
	public void setBrowser(String _browser)
		{
		this.m_strBrowser = _browser;
		}


	// --------------------------------------------------------------------------------------------
	// getter/setter
	/**
	 * @return the m_strIcon
	 */
	public String getIcon()
		{
		return m_strIcon;
		}


	/**
	 * @param _bUrlLoaded
	 *            the m_bUrlLoaded to set
	 */
	public void setUrlLoaded(boolean _bUrlLoaded)
		{
		m_bUrlLoaded = _bUrlLoaded;
		}


	/**
	 * @return the m_bUrlLoaded
	 */
	public boolean isUrlLoaded()
		{
		return m_bUrlLoaded;
		}

	public boolean isSubTapp()
		{
		return m_isSubTapp;
		}


	public void setIsSubTapp(boolean _value)
		{
		m_isSubTapp = _value;
		}
		
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
		{
		// No file descriptors are written, so no special content flags are reported.
		return 0;
		}


	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
		{
		// Writes nineteen values; the Parcel constructor must read them back in exactly this order
		// and with the same types, or every later field is misread. Booleans travel as one byte, 1
		// or 0. Fields not written here, such as RSS list type, show-RSS-date, intro text, tapp
		// image, headline, UACIDs, data type, admin mode and not-URL-root, come back with their
		// declared defaults.
		dest.writeString(m_strName);
		dest.writeByte((byte) (m_bDisplay ? 1 : 0));
		dest.writeLong(m_lTimestamp);
		dest.writeInt(m_iSortId);
		dest.writeString(m_strText);
		dest.writeString(m_strUrl);
		dest.writeByte((byte) (m_bUrlLoaded ? 1 : 0));
		dest.writeString(m_strBrowser);
		dest.writeString(m_strIcon);
		dest.writeInt(m_iTappTypeID);
		dest.writeString(m_strHintText);
		dest.writeByte((byte) (m_bIsSelected ? 1 : 0));
		dest.writeInt(m_iTappID);
		dest.writeByte((byte) (m_isPostURLLoad ? 1 : 0));
		dest.writeByte((byte) (m_isSendAuthenticationHeader ? 1 : 0));
		dest.writeByte((byte) (m_loadOnFristShow ? 1 : 0));
		dest.writeByte((byte) (m_injectHeader ? 1 : 0));
		dest.writeByte((byte) (m_isExclusiveTapp ? 1 : 0));
		dest.writeByte((byte) (m_isSubTapp ? 1 : 0));
		}
	
	// ------------------------------------------------------------------------
	// Creator
	/* (non-Javadoc)
	 * @see android.os.Parcelable#CREATOR
	 */
	public static final Parcelable.Creator<Tab> CREATOR = new Parcelable.Creator<Tab>()
		{
		@Override
		public Tab createFromParcel(Parcel in)
			{
			// Rebuilds a tab through the protected Parcel constructor, which reads the values
			// writeToParcel wrote.
			return new Tab(in);
			}

		@Override
		public Tab[] newArray(int size)
			{
			return new Tab[size];
			}
		};

// --------------------------------------------------------------------------------------------
// Konstruktor für Parcelable
protected Tab(Parcel in)
	{
	// Reads in the order writeToParcel writes; most bytes count as true when non-zero, while
	// selected, post-URL-load and authentication-header need exactly 1, which matches the 1 or 0
	// bytes written.
	this.m_strName = in.readString();
	this.m_bDisplay = in.readByte() != 0;
	this.m_lTimestamp = in.readLong();
	this.m_iSortId = in.readInt();
	this.m_strText = in.readString();
	this.m_strUrl = in.readString();
	this.m_bUrlLoaded = in.readByte() != 0;
	this.m_strBrowser = in.readString();
	this.m_strIcon = in.readString();
	m_iTappTypeID = in.readInt();
	m_strHintText = in.readString();
	m_bIsSelected = (in.readByte() == 1);
	m_iTappID = in.readInt();
	m_isPostURLLoad = in.readByte() == 1;
	m_isSendAuthenticationHeader = (in.readByte() == 1);
	m_loadOnFristShow = (in.readByte() != 0);
	m_injectHeader = in.readByte() != 0;
	this.m_isExclusiveTapp = in.readByte() != 0;
	this.m_isSubTapp = in.readByte() != 0;
	}


	/**
	 * @return the m_iTappTypeID
	 */
	public int getTappTypeID()
		{
		return m_iTappTypeID;
		}


	/**
	 * @param _iTappTypeID the m_iTappTypeID to set
	 */
	public void setTappTypeID(int _iTappTypeID)
		{
		this.m_iTappTypeID = _iTappTypeID;
		}


	/**
	 * @return the m_strHintText
	 */
	public String getHintText()
		{
		return m_strHintText;
		}


	/**
	 * @param _strHintText the m_strHintText to set
	 */
	public void setHintText(String _strHintText)
		{
		this.m_strHintText = _strHintText;
		}


	/**
	 * @return the m_bShowRSSDate
	 */
	public boolean getShowRSSDate()
		{
		return m_bShowRSSDate;
		}


	/**
	 * @param _value the m_bShowRSSDate to set
	 */
	public void setShowRSSDate(boolean _value)
		{
		this.m_bShowRSSDate = _value;
		}


	public void setIntroText(String _value)
		{
		m_strIntroText = _value;
		}


	public String getIntroText()
		{
		return m_strIntroText;
		}


	public void setTappImage(String _value)
		{
		m_strTappImage = _value;
		}
	
	
	public String getTappImage()
		{
		return m_strTappImage;
		}
	
	
	/**
	 * @param _value the m_strHeadline to set
	 */
	public void setHeadline(String _value)
	{
		m_strHeadline = _value;
	}


	public String getHeadline()
	{
		return m_strHeadline;
	}


	/**
	 * @param _tappID the m_iTappID to set
	 */
	public void setTappID(int _tappID)
	{
		m_iTappID = _tappID;
	}


	/**
	 * @return the m_iTappID
	 */
	public int getTappID()
	{
		return m_iTappID;
	}


	/**
	 * Stores the given list itself, so later changes by the caller show through getUACIDs and any
	 * copies made from this tab.
	 */
	public void setUACIDs(ArrayList<Integer> _uacIDs)
	{
		m_UACIDs = _uacIDs;
	}
	
	
	public ArrayList<Integer> getUACIDs()
	{
		return m_UACIDs;
	}
	
	
	public void setDataType(Globals.eDataTypes _type)
	{
		m_dataType = _type;
	}
	
	
	public Globals.eDataTypes getDataType()
	{
		return m_dataType;
	}


	public void setShowOnlyAdminMode(boolean _onlyAdmin)
	{
		m_showOnlyAdminMode = _onlyAdmin;
	}
	
	
	public boolean isShowOnlyAdminMode()
	{
		return m_showOnlyAdminMode;
	}


	public void setIsExclusiveTapp(boolean _isExclusiveTapp)
	{
		m_isExclusiveTapp = _isExclusiveTapp;
	}


	public boolean isExclusiveView()
	{
		return m_isExclusiveTapp;
	}


	/**
	 * Not read from JSON, not parcelled and not copied, so the value exists only on this instance.
	 */
	public void setIsNotURLRoot(boolean _isNotURLRoot)
		{
		m_isNotURLRoot = _isNotURLRoot;
		}

	public boolean isNotURLRoot()
		{
		return m_isNotURLRoot;
		}

	public void setLoadOnFirstShow(boolean _loadOnFirstShow)
		{
		m_loadOnFristShow = _loadOnFirstShow;
		}


	public boolean loadOnFirstShow()
		{
		return m_loadOnFristShow;
		}


	public void setLoadPostURL(boolean _value)
		{
		m_isPostURLLoad = _value;
		}


	public boolean isLoadPostURL()
		{
		return m_isPostURLLoad;
		}

	
	public void setSendAuthenticationHeader(boolean _value)
		{
		m_isSendAuthenticationHeader = _value;
		}

	
	public boolean isSendAuthenticationHeader()
		{
		return m_isSendAuthenticationHeader;
		}


	/**
	 * Round-trips through a Parcel but is neither read by set() nor copied by the copy
	 * constructor.
	 */
	public void setInjectHeader(boolean _injectHeader)
	{
		m_injectHeader = _injectHeader;
	}


	public boolean isInjectHeader()
	{
		return m_injectHeader;
	}


}
