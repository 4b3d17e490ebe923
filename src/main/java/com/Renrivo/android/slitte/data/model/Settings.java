/*
 * Holds the app's feature, payment, splash and push settings, built in one of three ways. The
 * no-argument constructor reads single values back from Preferences. The JSON constructor parses a
 * settings object, writes many values back to Preferences, and ends by calling saveSettings, which
 * turns every field into one JSON string stored under "PREF_SETTINGS" with the same keys the JSON
 * constructor reads. The Parcel constructor restores exactly the subset that writeToParcel writes,
 * in the same order. UACGroup entries carry a per-group active flag that setUACGroupsActive copies
 * from another list and getEnabledUACGroupIDs reports.
 */
package com.Renrivo.android.slitte.data.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings implements Parcelable
{
	/**
	 * Persisted under the "abholdienst" preference by the JSON constructor and read back by the
	 * no-argument constructor, with 0 as the default in both places.
	 */
	private int		  m_iAbholdienst					 = 0;
	
	private int		  m_iAcceptTobitCard				 = 0;
	
	/**
	 * The default is 1 here and in the no-argument constructor's preference lookup, so an absent
	 * value reads as 1, not 0.
	 */
	private int		  m_iFacebookConnect				 = 1;
	
	private int		  m_iPushConfirm					 = 0;
	
	private int		  m_iPushNews						 = 0;
	
	private int		  m_iPushEvents						= 0;
	
	private int		  m_iSkipAccountCheck				= 0;
	
	private int		  m_iAcceptPayPal					= 0;
	
	private int		  m_iSendTestPush					= 0;
	
	private int		  m_iAcceptCreditCard				= 0;
	
	private int		  m_iPushInterCom					= 0;
	/**
	 * Not read from Preferences by the no-argument constructor. The JSON constructor falls back to
	 * 1 when "DisableIntercom" is missing.
	 */
	private int		  m_iDisableIntercom				 = 1;
	
	private int		  m_iOrderTypeId					 = 1;
	
	private int		  m_iOrderModeId					 = 1;
	
	/**
	 * The splash and ticker timestamps and URLs are never written to single preferences, so a
	 * no-argument instance keeps these initial values.
	 */
	private int		  m_iSplashTimeStamp				 = 0;
	
	private String	   m_strSplashURL					 = null;
	
	private int		  m_iSplashBrandingTimeStamp		 = 0;
	
	private String	   m_strSplashBrandingURL			 = null;
	
	private int		  m_iTickerBackgroundImageTimeStamp = 0;
	
	private String	   m_strTickerBackgroundImageURL	 = null;
	
	/**
	 * Stored as 0/1. Only the no-argument constructor and setIsAdmin set it. The JSON constructor
	 * writes the matching preference but leaves this field at 0.
	 */
	private int		  m_iIsAdmin						= 0;
	
	private String	   m_strStreamURL					 = null;
	
	/**
	 * Stays null unless the JSON constructor runs. Instances from the no-argument or Parcel
	 * constructors therefore answer false or an empty list to every UAC query.
	 */
	private ArrayList<UACGroup> m_uacGroups					 = null;
	
	/**
	 * A non-static inner class, so each group needs an enclosing Settings instance to be created.
	 */
	public class UACGroup
	{
		
		private int	 m_groupID;
		
		private String  m_groupName;
		
		private boolean m_active = true;
		
		public UACGroup(int _id,
			String _name,
			boolean _active)
		{
			
			m_groupID = _id;

			m_groupName = _name;

			m_active = _active;

			// Group 1 starts inactive on API level 11 (Honeycomb) and above, and group 11121
			// starts inactive on every device, whatever _active says; callers change the state
			// afterwards through setActive.
			if (m_groupID == Globals.UAC_GROUP_ADMINSTRATOR_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				m_active = false;
			}

			if (m_groupID == 11121) {
				m_active = false;
			}
			
		}

		public int getGroupID()
		{
			return m_groupID;
		}
		
		public String getGroupName()
		{
			return m_groupName;
		}
		
		public void setActive(boolean _active)
		{
			m_active = _active;
		}
		
		public boolean isActive()
		{
			return m_active;
		}
		
		/**
		 * Each key has its own try, so a failure on one key still leaves the others in the result.
		 * The keys match what the JSON constructor reads from "Items".
		 */
		public JSONObject toJSON()
		{
			JSONObject retval = new JSONObject();
			try {
				retval.put("GroupID", m_groupID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				retval.put("Name", m_groupName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				retval.put("Active", m_active);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return retval;
		}
	}
	
	/**
	 * Reset to false on every JSON parse. It is saved as 1/0 and parsed back as true only for
	 * exactly 1.
	 */
	private boolean				m_diablePayByApp		 = false;

	/**
	 * Filled by splitting "OrderAddressFields" on '|'. It is null when the key is missing, null or
	 * empty.
	 */
	private ArrayList<String> m_sOrderAddressFields	= null;

	private String			  m_sOrderPickUpTimes	   = null;

	/**
	 * An empty "LocationPersonID" is stored as null. The field stays null when the key is absent.
	 */
	private String m_strLocationPersonID = null;

	/**
	 * Set only by the JSON constructor; the other constructors leave it false.
	 */
	private boolean m_serverSettings;
	
	private boolean m_bPrePaid = false;

	/**
	 * Handed to AnalyticsHelper at the end of every JSON parse, so analytics stays off unless the
	 * value 1 arrives.
	 */
	private boolean			  m_allowGoogleAnalytics	  = false;

	/**
	 * Rebuilds only the values kept as single preferences. UAC groups, strings, timestamps, credit
	 * card, test push, prepaid and pay-by-app keep their initial values. For example, with no
	 * "facebook_connect" preference, the Facebook value is 1.
	 */
	public Settings(){
		Logger.enter();

		m_iAbholdienst = Preferences.getPreference(SlitteApp.getAppContext(), "abholdienst", 0);
		m_iAcceptTobitCard = Preferences.getPreference(SlitteApp.getAppContext(), "accept_tobit_card", 0);
		m_iFacebookConnect = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_connect", 1);
		m_iAcceptPayPal = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_ACCEPT_PAYPAL", 0);
		m_iPushNews = Preferences.getPreference(SlitteApp.getAppContext(), "push_news", 0);
		m_iPushEvents = Preferences.getPreference(SlitteApp.getAppContext(), "push_events", 0);
		m_iPushConfirm = Preferences.getPreference(SlitteApp.getAppContext(), "push_confirm", 0);
		m_iPushInterCom = Preferences.getPreference(SlitteApp.getAppContext(), "push_intercom", 0);

		m_iOrderTypeId = Preferences.getPreference(SlitteApp.getAppContext(), "order_type_id", 1);
		m_iOrderModeId = Preferences.getPreference(SlitteApp.getAppContext(), "order_mode_id", 1);

		m_iSkipAccountCheck = Preferences.getPreference(SlitteApp.getAppContext(), "skip_account_check", 0);

		m_iIsAdmin = (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_USER_IS_PAGE_ADMIN", false) ? 1 : 0);
	}

	/**
	 * Steps run in order: store data, UAC groups, unconditional opt* fields, then has()-guarded
	 * fields, then saveSettings. With a null object nothing happens and m_uacGroups stays null. A
	 * JSONException from a getInt/getString (such as "Abholdienst":"x") jumps to the catch,
	 * skipping every later field and saveSettings.
	 */
	public Settings(JSONObject _jsonSettings, boolean serverSetting)
	{
		Logger.enter();

		m_serverSettings = serverSetting;
		
		try {
			
			if (_jsonSettings != null)
			{

				Context context = SlitteApp.getAppContext();
				
				//StoreData
				JSONObject storeData = _jsonSettings.optJSONObject("StoreData");
				if (storeData != null) {

					// optInt yields 0 for a missing key, so only a positive version overwrites the
					// stored one.
					int iMarketVersion = storeData.optInt("Version");
					if (iMarketVersion > 0) {
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_MARKET_VERSION", iMarketVersion);
					}

					String url = storeData.optString("URL");
					if (!TextUtils.isEmpty(url)) {
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_MARKET_URL", url);
					}
				}
				
				//UAC
				JSONObject uacGroups = _jsonSettings.optJSONObject("UACGroups");
				// In a new instance the list is always null here, so the inner loop below only
				// sees groups added earlier in this same loop.
				if (m_uacGroups == null) {
					m_uacGroups = new ArrayList<>();
				}
				if (uacGroups != null) {
					JSONArray items = uacGroups.optJSONArray("Items");
					boolean bFound = false;
					if (items != null) {
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.optJSONObject(i);
							if (item != null) {
								int iGroupID = item.optInt("GroupID");
								String strGroupName = item.optString("Name");
								boolean active = item.optBoolean("Active", true);
								// For a duplicate GroupID, the later entry takes the active state
								// of the earlier one. Items
								// [{GroupID:5,Active:false},{GroupID:5,Active:true}] gives two
								// groups, both inactive.
								for(UACGroup group : m_uacGroups) {
									if (group.getGroupID() == iGroupID) {
										active = group.isActive();
										break;
									}
								}
								m_uacGroups.add(new UACGroup(iGroupID, strGroupName, active));
								// Group 3 sets the admin preference to true. If Items exists but
								// holds no group 3, it is set to false. If UACGroups or Items is
								// missing, the preference is left untouched.
								if (iGroupID == 3) {
									Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_USER_IS_PAGE_ADMIN", true);
									bFound = true;
								}
							}
						}
						if (!bFound) {
							Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_USER_IS_PAGE_ADMIN", false);
						}
					}
				}
				
				// The opt* calls give 0 or "" for missing keys, so the trim below cannot hit null.
				m_iSendTestPush = _jsonSettings.optInt("SendTestpush");
				m_iAcceptPayPal = _jsonSettings.optInt("AcceptPayPal");
				m_iAcceptCreditCard = _jsonSettings.optInt("AcceptCreditCard");
				m_strStreamURL = _jsonSettings.optString("RadioStreamURL");
				m_strStreamURL = m_strStreamURL.trim();
				m_iSplashBrandingTimeStamp = _jsonSettings.optInt("SplashBrandingTimeStamp");
				m_strSplashBrandingURL = _jsonSettings.optString("SplashBrandingURL");

				Logger.i(_jsonSettings.toString(3));
				
				// When a key is absent the field keeps its initial value, yet the preference is
				// still written. A missing "FacebookConnect" therefore resets "facebook_connect"
				// to 1.
				if (_jsonSettings.has("Abholdienst"))
				{
					m_iAbholdienst = _jsonSettings.getInt("Abholdienst");
				}
				Preferences.setPreference(context, "abholdienst", m_iAbholdienst);
				
				if (_jsonSettings.has("AcceptTobitCard"))
				{
					m_iAcceptTobitCard = _jsonSettings.getInt("AcceptTobitCard");
				}
				Preferences.setPreference(context, "accept_tobit_card", m_iAcceptTobitCard);
				
				if (_jsonSettings.has("FacebookConnect"))
				{
					m_iFacebookConnect = _jsonSettings.getInt("FacebookConnect");
				}
				Preferences.setPreference(context, "facebook_connect", m_iFacebookConnect);
				
				if (_jsonSettings.has("PushConfirm"))
				{
					m_iPushConfirm = _jsonSettings.getInt("PushConfirm");
				}
				Preferences.setPreference(context, "push_confirm", m_iPushConfirm);
				
				if (_jsonSettings.has("PushNews"))
				{
					m_iPushNews = _jsonSettings.getInt("PushNews");
				}
				Preferences.setPreference(context, "push_news", m_iPushNews);
				
				if (_jsonSettings.has("PushEvents"))
				{
					m_iPushEvents = _jsonSettings.getInt("PushEvents");
				}

				if (_jsonSettings.has("PushInterCom"))
				{
					m_iPushInterCom = _jsonSettings.getInt("PushInterCom");
				}

				Preferences.setPreference(context, "push_intercom", m_iPushInterCom);
				
				Preferences.setPreference(context, "push_events", m_iPushEvents);
				
				if (_jsonSettings.has("SkipAccountCheck"))
				{
					m_iSkipAccountCheck = _jsonSettings.getInt("SkipAccountCheck");
				}
				Preferences.setPreference(context, "skip_account_check", m_iSkipAccountCheck);
				
				// Order type and mode are not written back to "order_type_id"/"order_mode_id"
				// here, so the no-argument constructor keeps reading whatever was stored before.
				if (_jsonSettings.has("OrderTypeID"))
				{
					m_iOrderTypeId = _jsonSettings.getInt("OrderTypeID");
				}
				
				if (_jsonSettings.has("OrderModeID"))
				{
					m_iOrderModeId = _jsonSettings.getInt("OrderModeID");
				}
				
				if (_jsonSettings.has("SplashTimeStamp"))
				{
					m_iSplashTimeStamp = _jsonSettings.getInt("SplashTimeStamp");
				}
				
				// isNull is true for a missing key and for JSON null, so both leave the URL null.
				if (!_jsonSettings.isNull("SplashURL"))
				{
					m_strSplashURL = _jsonSettings.getString("SplashURL");
				}
				
				if (_jsonSettings.has("TickerImageTimeStamp"))
				{
					m_iTickerBackgroundImageTimeStamp = _jsonSettings.getInt("TickerImageTimeStamp");
				}
				
				if (!_jsonSettings.isNull("TickerImageURL"))
				{
					m_strTickerBackgroundImageURL = _jsonSettings.getString("TickerImageURL");
				}
				
				m_iDisableIntercom = _jsonSettings.optInt("DisableIntercom", 1);
				
				m_diablePayByApp = false;

				if (!_jsonSettings.isNull("DisablePayByApp"))
				{
					m_diablePayByApp = _jsonSettings.getInt("DisablePayByApp") == 1;
				}

				// The field is cleared first so a settings object without addresses drops older
				// ones. The split uses an escaped regex pipe: "Street|City|Zip" gives three
				// entries, "a||b" keeps an empty middle entry, and trailing empty entries are
				// dropped.
				m_sOrderAddressFields = null;
				if (!_jsonSettings.isNull("OrderAddressFields"))
				{
					String strAddressFields = _jsonSettings.getString("OrderAddressFields");
					if (strAddressFields != null && !TextUtils.isEmpty(strAddressFields))
					{
						String[] addressFields = strAddressFields.split("\\|");
						if (addressFields != null && addressFields.length > 0) {
							m_sOrderAddressFields = new ArrayList<>();
							for (String field : addressFields) {
								m_sOrderAddressFields.add(field);
							}
						}
					}
				}

				m_sOrderPickUpTimes = null;
				if (!_jsonSettings.isNull("OrderPickupTime"))
				{
					m_sOrderPickUpTimes = _jsonSettings.getString("OrderPickupTime");
				}

				if (_jsonSettings.has("LocationPersonID") ) {
					String locPersonId = _jsonSettings.getString("LocationPersonID");
					if (locPersonId != null && TextUtils.isEmpty(locPersonId)) {
						locPersonId = null;
					}

					m_strLocationPersonID = locPersonId;
				}

				// This has its own try so a non-numeric PrePaid leaves the flag false without
				// aborting the rest of the parse.
				if (_jsonSettings.has("PrePaid") && !_jsonSettings.isNull("PrePaid")) {
					try {
						m_bPrePaid =  _jsonSettings.getInt("PrePaid") == 1;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (_jsonSettings.has("AllowGoogleAnalytics")) {
					try {
						m_allowGoogleAnalytics = _jsonSettings.getInt("AllowGoogleAnalytics") == 1;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Called even when the key is absent, in which case analytics is disabled.
				AnalyticsHelper.setEnableAnalytics(m_allowGoogleAnalytics);

				saveSettings();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes the fields plus the stored market version and URL into "PREF_SETTINGS".
	 * m_iIsAdmin and m_serverSettings are not included. With org.json, putting a null value
	 * removes the key, so null strings are omitted. The JSON constructor's isNull checks treat
	 * that the same as JSON null.
	 */
	public void saveSettings() {


		JSONObject jsonSettings = new JSONObject();

		//StoreData
		JSONObject storeData = new JSONObject();

		try {
			storeData.put("Version", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_MARKET_VERSION", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			storeData.put("URL", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_MARKET_URL", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonSettings.put("StoreData", storeData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//UAC

		JSONObject uacGroups = new JSONObject();
		// With no groups, "UACGroups" is saved as an empty object without "Items". Parsing it
		// again then leaves the admin preference as it was.
		if (m_uacGroups != null) {
			JSONArray items = new JSONArray();

			for (UACGroup uacgroup : m_uacGroups) {
				items.put(uacgroup.toJSON());
			}

			try {
				uacGroups.put("Items", items);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			jsonSettings.put("UACGroups", uacGroups);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// One try covers all of these, so a failure on one key skips every key after it in the
		// block.
		try {
			jsonSettings.put("SendTestpush", m_iSendTestPush);
			jsonSettings.put("AcceptPayPal", m_iAcceptPayPal);
			jsonSettings.put("AcceptCreditCard", m_iAcceptCreditCard);
			jsonSettings.put("RadioStreamURL", m_strStreamURL);
			jsonSettings.put("SplashBrandingTimeStamp", m_iSplashBrandingTimeStamp);
			jsonSettings.put("SplashBrandingURL", m_strSplashBrandingURL);

			jsonSettings.put("Abholdienst", m_iAbholdienst);
			jsonSettings.put("AcceptTobitCard", m_iAcceptTobitCard);
			jsonSettings.put("FacebookConnect", m_iFacebookConnect);
			jsonSettings.put("PushConfirm", m_iPushConfirm);
			jsonSettings.put("PushNews", m_iPushNews);
			jsonSettings.put("PushEvents", m_iPushEvents);
			jsonSettings.put("PushInterCom", m_iPushInterCom);
			jsonSettings.put("DisableIntercom", m_iDisableIntercom);
			jsonSettings.put("SkipAccountCheck", m_iSkipAccountCheck);
			jsonSettings.put("OrderTypeID", m_iOrderTypeId);
			jsonSettings.put("OrderModeID", m_iOrderModeId);
			jsonSettings.put("SplashTimeStamp", m_iSplashTimeStamp);
			jsonSettings.put("SplashURL", m_strSplashURL);
			jsonSettings.put("TickerImageTimeStamp", m_iTickerBackgroundImageTimeStamp);
			jsonSettings.put("TickerImageURL", m_strTickerBackgroundImageURL);
			jsonSettings.put("DisablePayByApp", m_diablePayByApp ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// joined with "|" so the constructor can split them again
		String orderAdressFields = null;
		if (m_sOrderAddressFields != null) {
			for (int i = 0; i < m_sOrderAddressFields.size(); i++) {
				String splitter = "";
				if (i > 0) {
					splitter = "|";
				}
				// For ["Street","City"], i=0 gives "Street" and i=1 gives "Street|City". An empty
				// or null list leaves null, so the key is omitted.
				orderAdressFields = (i == 0 ? "" : orderAdressFields) + splitter + m_sOrderAddressFields.get(i);
			}
		}

		try {
			jsonSettings.put("OrderAddressFields", orderAdressFields);
			jsonSettings.put("OrderPickupTime", m_sOrderPickUpTimes);
			jsonSettings.put("LocationPersonID", m_strLocationPersonID);
			jsonSettings.put("PrePaid", m_bPrePaid ? 1 : 0);
			jsonSettings.put("AllowGoogleAnalytics", m_allowGoogleAnalytics ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS", jsonSettings.toString());
	}
	
	/**
	 * Reads the 18 values in exactly the order writeToParcel writes them; changing one order
	 * without the other shifts every later value. UAC groups, stream URL, credit card and the
	 * other unparceled fields keep their initial values, and Preferences is not touched.
	 */
	protected Settings(Parcel in)
	{
		
		m_iAbholdienst = in.readInt();
		m_iAcceptTobitCard = in.readInt();
		m_iFacebookConnect = in.readInt();
		m_iPushConfirm = in.readInt();
		m_iPushNews = in.readInt();
		m_iPushEvents = in.readInt();
		m_iSkipAccountCheck = in.readInt();
		m_iOrderTypeId = in.readInt();
		m_iOrderModeId = in.readInt();
		
		m_iSplashTimeStamp = in.readInt();
		m_strSplashURL = in.readString();
		
		m_iTickerBackgroundImageTimeStamp = in.readInt();
		m_strTickerBackgroundImageURL = in.readString();
		
		m_iSplashBrandingTimeStamp = in.readInt();
		m_strSplashBrandingURL = in.readString();
		
		m_iAcceptPayPal = in.readInt();

		m_iDisableIntercom = in.readInt();
		m_iPushInterCom = in.readInt();
		
	}
	
	/**
	 * Compares only the four push values. A null argument counts as unchanged. Push news 1 against
	 * 0 returns true.
	 */
	public boolean hasPushChanged(Settings _otherSettings)
	{
		if (_otherSettings == null)
		{
			return false;
		}
		
		if (m_iPushNews == _otherSettings.getPushNews()
			&& m_iPushEvents == _otherSettings.getUsePushEvents()
			&& m_iPushConfirm == _otherSettings.getPushConfirm()
			&& m_iPushInterCom == _otherSettings.getPushInterCom())
		{
			return false;
		}
		
		return true;
	}
	
	public int getAbholdienst()
	{
		return this.m_iAbholdienst;
	}
	
	public int getAcceptsTobitCard()
	{
		return this.m_iAcceptTobitCard;
	}
	
	public int getFacebookConnect()
	{
		return this.m_iFacebookConnect;
	}
	
	public void setUsePushConfirm(int _iUsePush)
	{
		this.m_iPushConfirm = _iUsePush;
	}
	
	public int getPushConfirm()
	{
		return this.m_iPushConfirm;
	}

	public void setUsePushNews(int _iUsePush)
	{
		this.m_iPushNews = _iUsePush;
	}
	
	public int getPushNews()
	{
		return this.m_iPushNews;
	}

	public void setUsePushEvents(int _iUsePush)
	{
		this.m_iPushEvents = _iUsePush;
	}
	
	public int getUsePushEvents()
	{
		return this.m_iPushEvents;
	}
	
	public int getSkipAccountCheck()
	{
		return this.m_iSkipAccountCheck;
	}
	
	public int getOrderTypeId()
	{
		return this.m_iOrderTypeId;
	}
	
	public int getOrderModeId()
	{
		return this.m_iOrderModeId;
	}
	
	public int getSplashTimeStamp()
	{
		return this.m_iSplashTimeStamp;
	}
	
	public String getSplashURL()
	{
		return this.m_strSplashURL;
	}
	
	public int getTickerBackgroundImageTimeStamp()
	{
		return this.m_iTickerBackgroundImageTimeStamp;
	}
	
	public String getTickerBackgroundImageURL()
	{
		return this.m_strTickerBackgroundImageURL;
	}
	
	/**
	 * Returns null instead of a partial object if any put fails. The keys are the same push keys
	 * used in the saved settings.
	 */
	public JSONObject pushSettingsToJSON()
	{
		
		Logger.enter();
		
		JSONObject json = null;
		try
		{
			json = new JSONObject();
			json.put("PushNews", m_iPushNews);
			json.put("PushEvents", m_iPushEvents);
			json.put("PushConfirm", m_iPushConfirm);

			json.put("PushInterCom", m_iPushInterCom);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			json = null;
		}
		
		return json;
	}
	
	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(m_iAbholdienst);
		dest.writeInt(m_iAcceptTobitCard);
		dest.writeInt(m_iFacebookConnect);
		dest.writeInt(m_iPushConfirm);
		dest.writeInt(m_iPushNews);
		dest.writeInt(m_iPushEvents);
		dest.writeInt(m_iSkipAccountCheck);
		dest.writeInt(m_iOrderTypeId);
		dest.writeInt(m_iOrderModeId);
		dest.writeInt(m_iSplashTimeStamp);
		dest.writeString(m_strSplashURL);
		dest.writeInt(m_iTickerBackgroundImageTimeStamp);
		dest.writeString(m_strTickerBackgroundImageURL);
		dest.writeInt(m_iSplashBrandingTimeStamp);
		dest.writeString(m_strSplashBrandingURL);
		dest.writeInt(m_iAcceptPayPal);
		dest.writeInt(m_iDisableIntercom);
		dest.writeInt(m_iPushInterCom);
	}
	public String getStreamURL()
	{
		return this.m_strStreamURL;
	}
	
	public void setStreamURL(String _strStreamURL)
	{
		this.m_strStreamURL = _strStreamURL;
	}
	
	/**
	 * Any nonzero value counts. JSON and Parcel instances report false until setIsAdmin is called.
	 */
	public boolean isAdmin()
	{
		return (this.m_iIsAdmin != 0);
	}
	
	public void setIsAdmin(boolean _bIsAdmin)
	{
		this.m_iIsAdmin = (_bIsAdmin ? 1 : 0);
	}
	
	public int getSplashBrandingTimeStamp()
	{
		return this.m_iSplashBrandingTimeStamp;
	}
	
	public void setSplashBrandingTimeStamp(int _iSplashBrandingTimeStamp)
	{
		this.m_iSplashBrandingTimeStamp = _iSplashBrandingTimeStamp;
	}
	
	public String getSplashBrandingURL()
	{
		return this.m_strSplashBrandingURL;
	}
	
	public void setSplashBrandingURL(String _strSplashBrandingURL)
	{
		this.m_strSplashBrandingURL = _strSplashBrandingURL;
	}
	
	/**
	 * True only for exactly 1; a value such as 2 gives false.
	 */
	public boolean getAcceptPayPal()
	{
		return (this.m_iAcceptPayPal == 1);
	}
	
	public void setAcceptPayPal(boolean _bAcceptPayPal)
	{
		this.m_iAcceptPayPal = (_bAcceptPayPal ? 1 : 0);
	}
	
	/**
	 * createFromParcel delegates to the Parcel constructor, which mirrors writeToParcel.
	 */
	public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>()
	{
		@Override
		public Settings createFromParcel(Parcel in)
		{
			return new Settings(in);
		}
		
		@Override
		public Settings[] newArray(int size)
		{
			return new Settings[size];
		}
	};

	/**
	 * Not parceled and not read from Preferences, so only JSON-built instances can return true.
	 */
	public boolean acceptCreditCard()
	{
		return m_iAcceptCreditCard == 1;
	}
	
	public int getSendTestPush()
	{
		return this.m_iSendTestPush;
	}
	
	/**
	 * Requires a Facebook login. A group matches on ID or on name, whichever fits, and its active
	 * flag is ignored. Asking for ID 3 with any name matches a stored group 3.
	 */
	public boolean isInUACGroup(int _groupID, String _name) {
		if (LoginManager.getInstance().isFBLoggedIn() && m_uacGroups != null && m_uacGroups.size() > 0) {
			for(UACGroup group : m_uacGroups) {
				if (group.getGroupID() == _groupID || group.getGroupName().equals(_name)) return true;
			}
		}
		return false;
	}

	/**
	 * Returns the internal list itself, so changes made by callers affect this instance and what
	 * saveSettings writes next.
	 */
	public ArrayList<UACGroup> getUACGroups() {
		return m_uacGroups;
	}

	/**
	 * Copies the active flag of each passed group onto the first stored group with the same ID.
	 * Unknown IDs are ignored. Nothing is persisted here; the new flags reach Preferences only
	 * through a later saveSettings.
	 */
	public void setUACGroupsActive(ArrayList<UACGroup> _groups) {
		if (_groups != null && _groups.size() > 0 && m_uacGroups != null && m_uacGroups.size() > 0) {
			for (int i = 0; i < _groups.size(); i++) {
				for (int j = 0; j < m_uacGroups.size(); j++) {
					if (_groups.get(i).getGroupID() == m_uacGroups.get(j).getGroupID()) {
						Logger.e("UAC Setting: " + m_uacGroups.get(j).getGroupID() + " " + _groups.get(i).isActive());
						m_uacGroups.get(j).setActive(_groups.get(i).isActive());
						break;
					}
				}
			}
		}
	}

	public boolean hasDisablePayByApp() {
		return m_diablePayByApp;
	}

	public ArrayList<String> getOrderAddressFields() {
		return m_sOrderAddressFields;
	}

	public String getOrderPickUpTimes() {
		return m_sOrderPickUpTimes;
	}

	public String getLocationPersonID() {
		return m_strLocationPersonID;
	}

	public boolean isPrePaid() {
		return  m_bPrePaid;
	}

	/**
	 * Never returns null; with no groups the list is empty. Order follows m_uacGroups.
	 */
	public ArrayList<Integer> getEnabledUACGroupIDs() {
		ArrayList<Integer> retval = new ArrayList<>();

		if (m_uacGroups != null && m_uacGroups.size() > 0) {
			for (UACGroup group : m_uacGroups) {
				if (group.isActive()) {
					retval.add(group.getGroupID());
				}
			}
		}

		return retval;
	}

	public int getPushInterCom() {
		return m_iPushInterCom;
	}

	public void setPushInterCom(int _iPushInterCom) {
		m_iPushInterCom = _iPushInterCom;
	}

	public int getDisableIntercom() {
		return m_iDisableIntercom;
	}

	public void setDisableIntercom(int _iDisableIntercom) {
		m_iDisableIntercom = _iDisableIntercom;
	}

	/**
	 * True only when the JSON constructor was given serverSetting = true.
	 */
	public boolean isServerSetting() {
		return m_serverSettings;
	}
}
