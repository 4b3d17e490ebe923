/*
 * Keeps process-wide app state in static fields and static accessors that other code reads from
 * anywhere. onCreate has to run before the rest: it captures the application context that most
 * static methods depend on, restores Settings from a stored JSON preference or falls back to
 * defaults, loads the kiosk flag, puts a Google Analytics exception reporter in front of the
 * current default uncaught-exception handler, and builds a location-services GoogleApiClient that
 * reports back through onConnected and onConnectionFailed. The pro check combines a debug
 * preference, active membership in a UAC group from Settings, and a stored integer. That check
 * decides which tabs getPreparedTabs removes or adds when setFirstStartTapps builds the sorted
 * first-start list. Other member groups keep URL parameters per tab ID, share one gyroscope
 * SensorManager, and decide account tab visibility with a persisted fallback.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.SparseArray;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Booking;
import com.Renrivo.android.slitte.data.model.Location;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnShowCheckinItem;
import com.Renrivo.android.slitte.json.JsonLocationDataModel;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.data.TerminalProfileData;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.analytics.ChaynsExceptionParser;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.FacebookSdk;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android creates this as the Application and calls onCreate once per process. The GoogleApiClient
 * callbacks arrive on this instance, while all shared state lives in the static fields.
 */
public class SlitteApp extends Application implements GoogleApiClient.ConnectionCallbacks,
														GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Read from the "PREFERENCES_KIOSK_MODE_IS_ACTIVE" preference in onCreate and written back by
	 * setIsKioskMode, so the mode survives restarts. While true, getPreparedTabs drops the
	 * KioskMode tab.
	 */
	private static boolean m_bIsKioskMode = false;

	private static boolean m_bPlayStream = false;

	/**
	 * Null until onCreate assigns it, so getAppContext returns null before then and any static
	 * method that dereferences it fails.
	 */
	private static Context m_appContext;

	/**
	 * After onCreate this is non-null, because a missing or unparsable preference falls back to
	 * new Settings(). setSettings can later store any value, and the UAC helpers check for null
	 * before using it.
	 */
	private static Settings m_settings = null;

	private static JsonLocationDataModel m_locationData = null;

	private static Location m_location = null;

	/**
	 * Volatile, and also read and written through synchronized accessors, so a change made on one
	 * thread is visible to the others.
	 */
	private static volatile boolean m_bIsMainActivityInForground = false;

	private static boolean m_bIsSplashScreenGetSlitteData = false;

	private static PersonData m_PersonData;

	private static TerminalProfileData m_tpdterminalProfileData = null;

	/**
	 * onCreate starts this as an empty list, so callers see null only if setAllProBookings stores
	 * null.
	 */
	private static ArrayList<Booking> m_alAllProBookings = null;

	/**
	 * Filled by the first getDeviceLanguage call and reused after that.
	 */
	private static String m_sDeviceLanguage = null;

	private static boolean m_bReloadOnForground = false;

    public static final List<byte[]> LIST_DEBUG_EXTRA_RAM = new ArrayList<byte[]>();


    public static boolean m_bUseSandboxPayPalURL = false;
    

    /**
     * Created lazily by the first registerSensorManager call and kept afterwards. getSensorManager
     * returns null until that first call.
     */
    private static SensorManager m_gyroSensorManager = null;

    /**
     * setFBFriends stores either null or a copy with at least one element, so a non-null value is
     * never empty.
     */
    private static List<JSONArray> m_fbFriends = null;

    private static boolean m_showBeaconNoti = false;

    private static boolean m_deleteBeaconNoti = false;

    private static boolean m_isNFCReadForCheck = false;

    /**
     * Cache of the sorted first-start tabs. Null means not built: getFirstStartTapps then rebuilds
     * it, and clearFirstStartTapps resets it to null.
     */
    private static ArrayList<Tab> m_firstStartTapps = null;

    private static boolean m_appFromBackground = false;

    /**
     * Maps a tab ID to its accumulated query string. It stays null until the first addTappURLParam
     * call.
     */
    private static SparseArray<String> m_urlTappsParams = null;

    /**
     * onCreate only builds the client and does not connect it. isGoogleApiClientConnected reports
     * whether a connection exists.
     */
    private static GoogleApiClient m_googleApiClient;

	@Override
	public void onCreate() {
		Logger.enter();




		super.onCreate();
		
		// Assigned before everything below, because Preferences.getPreference and later calls read
		// the context through getAppContext.
		m_appContext = getApplicationContext();

		FacebookSdk.sdkInitialize(m_appContext);

        LoginManager.getInstance().registerTracker();

		// Settings are persisted as a JSON string under "PREF_SETTINGS". A null result means
		// nothing has been stored yet.
		String prefSettings = Preferences.getPreference(getAppContext(), "PREF_SETTINGS", null);

		if (prefSettings != null) {
			try {
				// Malformed JSON is only logged and leaves m_settings null, so the next check
				// installs default Settings and startup always ends with a usable object.
				m_settings = new Settings(new JSONObject(prefSettings), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (m_settings == null) {
			m_settings = new Settings();
		}

		//IMPORTANT TO DISABLE INTERCOM PUSHES IF SERVER DISABLED INTERCOM
		if (getSettings().getDisableIntercom() == 1) {
			// The "push_intercom" preference is forced to 0 on every launch while the server flag
			// equals 1. Other values leave the user's choice untouched.
			Preferences.setPreference(SlitteApp.getAppContext(), "push_intercom", 0);
		}

        m_bIsKioskMode = Preferences.getPreference(m_appContext, "PREFERENCES_KIOSK_MODE_IS_ACTIVE", false);

		m_alAllProBookings = new ArrayList<Booking>();

        // If the current default handler is already an ExceptionReporter, it is given a
        // ChaynsExceptionParser for formatting its crash reports.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (uncaughtExceptionHandler instanceof ExceptionReporter) {
            ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
            exceptionReporter.setExceptionParser(new ChaynsExceptionParser());
        }

        //Exeptionhandler for Google Analytics
        try {
            // Any exception while getting the tracker is caught below, so an analytics failure
            // never stops onCreate from finishing.
            Tracker tracker = AnalyticsHelper.getTracker(getAppContext()).getAndroidTracker();

            if (tracker != null) {

                // The new reporter wraps the previous default handler, passed as the third
                // argument, so after reporting a crash it still hands the exception on to that
                // handler.
                Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                        tracker, // Currently used Tracker.
                        GAServiceManager.getInstance(),
                        // Current default uncaught exception handler.
                        Thread.getDefaultUncaughtExceptionHandler(), this); // Context of your application.

                // Make myHandler the new default uncaught exception handler.
                Thread.setDefaultUncaughtExceptionHandler(myHandler);

            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // Only the location services API is added. This instance receives both the connection
        // callbacks and the failure callback.
        m_googleApiClient= new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        // Forces the cache manager singleton to be created during startup rather than on first
        // use.
        AppCacheManager.getINSTANCE();
	}

	@Override
	public void onTrimMemory(int _level) {
		super.onTrimMemory(_level);
	}

	/**
	 * Funktion um an den Context der Applikation kommen.
	 * 
	 * 
	 * @return Context
	 */
	public static Context getAppContext() {
		return m_appContext;
	}

	/**
	 * True if any one of three sources holds: the debug preference, active membership in UAC group
	 * 11121, or a stored "slitte_pro_int" above 0. For example, with debug false, no such group
	 * and a stored 2, the result is true.
	 */
	public static synchronized boolean isSlittePro() {


        return Preferences.getPreference(getAppContext(), "PREF_DEBUG_PRO_MODUS", false) || isInUACGroup(11121, true) || Preferences.getPreference(m_appContext, "slitte_pro_int", 0) > 0;
	}

    public static synchronized int isSlitteProInt() {

        // Checks the sources in priority order: 1 for the debug preference, 2 for active
        // membership in group 11121, otherwise the stored integer (default 0). A stored 5
        // therefore yields 5 only when neither earlier source applies.
        return Preferences.getPreference(getAppContext(), "PREF_DEBUG_PRO_MODUS", false)? 1:(isInUACGroup(11121, true)? 2 : Preferences.getPreference(m_appContext, "slitte_pro_int", 0) );
    }

	/**
	 * Writes only the stored integer. Storing 0 does not make isSlittePro false while the debug
	 * preference or the group membership still holds.
	 */
	public static synchronized void setIsSlittePro(int _iIsSlittePro) {
        Preferences.setPreference(m_appContext, "slitte_pro_int", _iIsSlittePro);
	}

	public static synchronized boolean isKioskMode() {
		return m_bIsKioskMode;
	}

	public static synchronized void setIsKioskMode(boolean _bIsKioskMode) {
		SlitteApp.m_bIsKioskMode = _bIsKioskMode;
		// The memory field and the preference are updated together, so isKioskMode and the next
		// onCreate agree.
		Preferences.setPreference(m_appContext, "PREFERENCES_KIOSK_MODE_IS_ACTIVE", SlitteApp.m_bIsKioskMode);
	}

	public static synchronized Settings getSettings() {
		return m_settings;
	}

	public static synchronized void setSettings(Settings _settings) {

		Logger.enter();
		
		SlitteApp.m_settings = _settings;
	}

	public static synchronized boolean isActivityInForground() {
		return m_bIsMainActivityInForground;
	}

	public static synchronized void setIsActivityInForground(boolean _bIsMainActivityInForground) {

		SlitteApp.m_bIsMainActivityInForground = _bIsMainActivityInForground;
		
	}

    public static synchronized JsonLocationDataModel getLocationData() {
        return m_locationData;
    }

    public static synchronized void setLocationData(JsonLocationDataModel _locationData) {
        SlitteApp.m_locationData = _locationData;
    }

    public static synchronized Location getLocation() {
        return m_location;
    }

    public static synchronized void setLocation(Location _location) {
        m_location = _location;
    }

    public static synchronized void setPersonData(PersonData _personData) {
        m_PersonData = _personData;
    }

    public static synchronized PersonData getPersonData() {
        return m_PersonData;
    }

	/**
	 * Order type 2. Together with 3 in isDeliverService and 4 in isOrderLocation, at most one of
	 * these checks is true. Each of them dereferences m_settings directly.
	 */
	public static boolean isTKWY() {
		
		return m_settings.getOrderTypeId() == 2;
		
	}

	public static String getAppName() {

		// Builds the site ID from two string resources joined by a hyphen, the same format
		// getSiteID returns.
		String strSiteId = String.format("%s-%s", m_appContext.getString(R.string.site_id1), m_appContext.getString(R.string.site_id2));

		// Pro users get "slittepro" as the app name, except for one fixed site ID, which keeps the
		// name from the resource.
		if(SlitteApp.isSlittePro() && !strSiteId.equalsIgnoreCase("59143-11011"))
				return "slittepro";
		return m_appContext.getString(R.string.app_name);
		
	}

	public static void setTerminalProfilData(TerminalProfileData terminalProfileData) {

		SlitteApp.m_tpdterminalProfileData = terminalProfileData;
	}

	public static TerminalProfileData getTerminalProfileData() {
		
		return SlitteApp.m_tpdterminalProfileData;
	}

	public static boolean isOrderLocation() {
		
		return m_settings.getOrderTypeId() == 4;
	}

	public static boolean isDeliverService() {
		
		return m_settings.getOrderTypeId() == 3;
	}

	public static boolean isPlayStream() {
		
		return SlitteApp.m_bPlayStream;
	}

	public static void setIsPlayStream(boolean _bSetPlayStream) {
		
		SlitteApp.m_bPlayStream = _bSetPlayStream;
	}

	public static ArrayList<Booking> getAllProBookings() {
		
		return SlitteApp.m_alAllProBookings;
	}

	public static void setAllProBookings(ArrayList<Booking> mAllProBookings) {
		
		SlitteApp.m_alAllProBookings = mAllProBookings;
	}

	public static boolean isReloadOnForground() {
		
		return SlitteApp.m_bReloadOnForground;
	}

	public static boolean IsSplashscreenGetSlitteData() {
		
		return SlitteApp.m_bIsSplashScreenGetSlitteData;
	}

	public static void setReloadOnForground(boolean _bReloadOnForground) {
		
		SlitteApp.m_bReloadOnForground = _bReloadOnForground;
	}
	public static void setIsSplashscreenGetSlitteData(boolean _value) {
		
		SlitteApp.m_bIsSplashScreenGetSlitteData = _value;
	}


	public static String getDeviceLanguage() {

		Logger.enter();

		// Computed once and cached, so a later change of the default locale is not reflected.
		if(m_sDeviceLanguage==null)
		{
			// getDisplayLanguage names the language in the default locale itself, for example
			// "Deutsch" when the default locale is German.
			m_sDeviceLanguage = Locale.getDefault().getDisplayLanguage();
		}

		return m_sDeviceLanguage;
	}

	public static void registerSensorManager(SensorEventListener _eventListener) {
		// A null listener still causes the shared manager to be created, but nothing is
		// registered.
		if (SlitteApp.m_gyroSensorManager == null) {
			m_gyroSensorManager = (SensorManager) SlitteApp.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		}

		if (_eventListener != null) {
			// Registers the listener for the default gyroscope at the game delay rate. On a device
			// without a gyroscope, getDefaultSensor returns null.
			m_gyroSensorManager.registerListener(_eventListener, m_gyroSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Keeps the manager after unregistering, so listeners still registered can be unregistered later.
	 */
	public static void unregisterSensorListener(SensorEventListener _eventListener) {
		// Before any registration the manager is null, so this call does nothing.
		if (SlitteApp.m_gyroSensorManager != null) {
			m_gyroSensorManager.unregisterListener(_eventListener, m_gyroSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
		}
	}

    public static SensorManager getSensorManager() {
        return SlitteApp.m_gyroSensorManager;
    }

    public static void createExeption() {

		Logger.enter();

        // Integer division by zero throws ArithmeticException, so this method never returns
        // normally. Unless the caller catches it, the exception reaches the handler chain
        // installed in onCreate.
        int iTest = 15 / 0;

	}

	public static List<JSONArray> getFBFriends() {

		return SlitteApp.m_fbFriends;

	}

	public static void setFBFriends(List<JSONArray> _friends) {

		// Stores a fresh copy, so later changes to the caller's list do not affect it. An empty or
		// null list is stored as null.
		if (_friends != null && _friends.size() > 0) {
			m_fbFriends = new ArrayList<JSONArray>();
			m_fbFriends.addAll(_friends);
		} else {
			m_fbFriends = null;
		}
	}

    /**
     * This function searches in the UAC-Groups (assigned to the user this device is registered) for "Developers".
     * It happens only for users of these group, that the WebView can be debugged...
     */
    public static boolean canWebViewDebugging(){
        boolean isInUAC = false;

        // Matches the group name "Developers" ignoring case, whether or not that group is active.
        if(getSettings() != null && getSettings().getUACGroups() != null && getSettings().getUACGroups().size() > 0) {
            for (Settings.UACGroup group : getSettings().getUACGroups()) {
                if(group.getGroupName().equalsIgnoreCase("Developers")) {
                    isInUAC = true;
                    break;
                }
            }
        }

        return isInUAC;
    }

    /**
     * isInUACGroup
     * @param _uacGroupID the ID of the UAC-Group to search for
     * @param _checkActive if true, the functions searches also if the found Group is activated, or not
     */
    public static boolean isInUACGroup(int _uacGroupID, boolean _checkActive){
        boolean isInUAC = false;

        // The first group with a matching ID decides the result. With _checkActive set, the result
        // is that group's active flag: for an inactive group 11121, isInUACGroup(11121, true) is
        // false while isInUACGroup(11121) is true.
        if(getSettings() != null && getSettings().getUACGroups() != null && getSettings().getUACGroups().size() > 0) {
            for (Settings.UACGroup group : getSettings().getUACGroups()) {
                if(group.getGroupID() == _uacGroupID) {
                    isInUAC = true;
                    if(_checkActive){
                        isInUAC = group.isActive();
                    }
                    break;
                }
            }
        }

        return isInUAC;
    }

    public static boolean isInUACGroup(int _uacGroupID){
        // This overload ignores whether the group is active.
        return isInUACGroup(_uacGroupID, false);
    }

    public static boolean isInUACGroup(String _uacGroup){
        boolean isInUAC = false;

        // Matches the name ignoring case, and ignores whether the group is active.
        if(getSettings() != null && getSettings().getUACGroups() != null && getSettings().getUACGroups().size() > 0) {
            for (Settings.UACGroup group : getSettings().getUACGroups()) {
                if(group.getGroupName().equalsIgnoreCase(_uacGroup)) {
                    isInUAC = true;
                    break;
                }
            }
        }

        return isInUAC;
    }

    public static int getCacheSize() {
        // getMemoryClass gives the per-app heap limit in megabytes, and an eighth of it, in bytes,
        // becomes the cache size. For 64 MB: 1024 * 1024 * 64 / 8 = 8,388,608 bytes.
        ActivityManager am = ((ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE));
        // Get the device's max heap size in megabytes and use a fraction of it for the cache.
        return 1024 * 1024 * am.getMemoryClass() / 8;
    }

    public static void setAppFromBackground(boolean _value) {
        m_appFromBackground = _value;
    }

    public static boolean isAppFromBackground() {
        return m_appFromBackground;
    }

    public static String getSiteID() {
        return getAppContext().getString(R.string.site_id1) + "-" + getAppContext().getString(R.string.site_id2);
    }

    public static void setShowBeaconNoti(boolean _value) {
        m_showBeaconNoti = _value;
    }

    public static boolean isShownBeaconNoti() {
        return m_showBeaconNoti;
    }

    public static void setDeleteBeaconNoti(boolean _value) {
        m_deleteBeaconNoti = _value;
    }

    public static boolean isDeleteBeaconNoti() {
        return m_deleteBeaconNoti;
    }

    public static boolean isBluetoothOn() {
        boolean isActive = false;

        // Bluetooth LE needs API level 18 (JELLY_BEAN_MR2), so older releases always get false.
        // getDefaultAdapter returns null on devices without Bluetooth.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // Ensures Bluetooth LE is available on the device and it is enabled.
                if ((getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) && (adapter.isEnabled())) {
                    isActive = true;
                }
            }
        }
        return isActive;
    }

    public static void setisNFCReadForCheck(boolean _value) {
        m_isNFCReadForCheck = _value;
    }

    public static boolean isNFCReadForCheck() {
        return m_isNFCReadForCheck;
    }

    public static synchronized void setFirstStartTapps() {
        m_firstStartTapps = new ArrayList<>();
        // Starts from the prepared tab map, queried from the database with pro and kiosk filtering
        // applied. Only the map's values are used.
        m_firstStartTapps.addAll(SlitteApp.getPreparedTabs(true).values());
        ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE().getSubTapps();
        if(subTapps != null && subTapps.size()>0)
        {
            // Sub-tabs are added only when the manager returns a non-empty list.
            m_firstStartTapps.addAll(subTapps);
        }
        // First sorts by the tabs' natural order, then lets BaseNavigationManager reorder them.
        Collections.sort(m_firstStartTapps);
        BaseNavigationManager.sortTapps(m_firstStartTapps);
        // Collections.sort is stable, so this last pass moves admin-only tabs to the front and
        // keeps each group's order from the passes before. For example, [A, B(admin), C] becomes
        // [B, A, C].
        Collections.sort(m_firstStartTapps, new Comparator<Tab>() {
            @Override
            public int compare(Tab lhs, Tab rhs) {
                boolean tabAAdmin = lhs.isShowOnlyAdminMode();
                boolean tabBAdmin = rhs.isShowOnlyAdminMode();
                if(tabAAdmin && !tabBAdmin)
                    return -1;
                if(!tabAAdmin && tabBAdmin)
                    return 1;
                return 0;
            }
        });
    }

    public static ArrayList<Tab> getFirstStartTapps() {
        // Built lazily on first access and then returned from the cache until clearFirstStartTapps
        // resets it.
        if(m_firstStartTapps == null)
            SlitteApp.setFirstStartTapps();
        return m_firstStartTapps;
    }

    public static void clearFirstStartTapps() {
        m_firstStartTapps = null;
    }

    private static HashMap<String, Tab> getPreparedTabs(boolean _fromDB) {

        HashMap<String, Tab> hmAllTabsFromRes = null;
        // When reading from the database, the query gets the enabled UAC group IDs, or an empty
        // list if there are no Settings. A null result, or _fromDB set to false, falls back to the
        // tabs from the app values.
        if(_fromDB) {
            ArrayList<Integer> uacIDs = new ArrayList<>();

            if (getSettings() != null)
                uacIDs = getSettings().getEnabledUACGroupIDs();

            hmAllTabsFromRes = DBTabsManager.getInstance().getTabs(uacIDs);
        }
        if(hmAllTabsFromRes==null)
            hmAllTabsFromRes = TabManager.getTabsFromAppValues(true);


        // The KioskMode tab survives only for pro users who are not already in kiosk mode.
        if (hmAllTabsFromRes.get("KioskMode") != null) {

            if (!SlitteApp.isSlittePro() || SlitteApp.isKioskMode()) {

                hmAllTabsFromRes.remove("KioskMode");

            }
        }

        // These four keys are removed in every case.
        hmAllTabsFromRes.remove("Config");
        hmAllTabsFromRes.remove("Account");
        hmAllTabsFromRes.remove("Scheduler");

        hmAllTabsFromRes.remove("eTickets");




        // For pro users, ActiveCards is removed for delivery service or order type 2; otherwise
        // put replaces it with a built tab at sort ID 20. OpenBookings is always put at sort ID
        // 30, and Albums is removed. Non-pro users lose both ActiveCards and OpenBookings.
        if (SlitteApp.isSlittePro()) {

            if (SlitteApp.isDeliverService() || SlitteApp.isTKWY()) {

                hmAllTabsFromRes.remove("ActiveCards");

            } else {

                Tab tabActiveCards = new Tab("ActiveCards", getAppContext().getString(R.string.active_cards_text));
                tabActiveCards.setIcon("activecards");
                tabActiveCards.setSortId(20);
                hmAllTabsFromRes.put("ActiveCards", tabActiveCards);
            }

            Tab tabOpenBookings = new Tab("OpenBookings", getAppContext().getString(R.string.open_bookings_text));
            tabOpenBookings.setIcon("offenebestellungen");
            tabOpenBookings.setSortId(30);
            hmAllTabsFromRes.put("OpenBookings", tabOpenBookings);

            hmAllTabsFromRes.remove("Albums");

        } else {

            hmAllTabsFromRes.remove("ActiveCards");
            hmAllTabsFromRes.remove("OpenBookings");
        }


        return hmAllTabsFromRes;
    }

    /**
     * A fresh decision is made and persisted only for non-pro users with Settings; every other
     * case returns the last persisted flag. Branch order: negative card acceptance or logged out
     * hides the tab; positive acceptance or pay-by-app use shows it; other existing account data
     * hides it; otherwise the stored flag is returned.
     */
    public static boolean checkAccountVisibility() {
        boolean retval = false;
        if (!SlitteApp.isSlittePro()) {
            if (SlitteApp.getSettings() != null) {
                if (SlitteApp.getSettings().getAcceptsTobitCard() < 0 || !LoginManager.getInstance().isLoggedIn()) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_TAPP_WAS_VISIBLE", false);
                    retval = false;
                } else if (SlitteApp.getSettings().getAcceptsTobitCard() > 0 ||
                        (ActiveCardResManager.getInstance().getAccountData() != null && ActiveCardResManager.getInstance().getAccountData().isPayByAppUsed())) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_TAPP_WAS_VISIBLE", true);
                    retval = true;
                } else if (ActiveCardResManager.getInstance().getAccountData() != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_TAPP_WAS_VISIBLE", false);
                    retval = false;
                } else {
                    // Reached when acceptance is 0, the user is logged in and no account data is
                    // loaded yet. The previous answer is kept instead of hiding the tab. For
                    // example, true was stored earlier, so true is returned.
                    retval = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_TAPP_WAS_VISIBLE", false);
                }
            } else {
                retval = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_TAPP_WAS_VISIBLE", false);
            }
        } else {
            retval = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_TAPP_WAS_VISIBLE", false);
        }
        return retval;
    }

    private static boolean checkIfAccountWasVisible() {
        // Returns the persisted visibility flag, but always false while the user is logged out.
        boolean retval = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_TAPP_WAS_VISIBLE", false);
        if (retval && !LoginManager.getInstance().isLoggedIn()) {
            retval = false;
        }
        return retval;
    }

    public static boolean isInstalledFromStore() {
        String installerID = null;
        try {

            // If the lookup throws, installerID stays null and the method returns false.
            installerID = SlitteApp.getAppContext().getPackageManager().getInstallerPackageName(SlitteApp.getAppContext().getPackageName());

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Compares the installer package name against two fixed store installer package names
        // using contains.
        return installerID != null && (installerID.contains("com.android.vending") || installerID.contains("com.amazon.venezia"));
    }

    /**
     * Returns the for given TappID stored param.
     *
     * @param _tappID the TappID to identify the to return param.
     * @return the found params of null if no param for TappID stored.
     */
    public static String getTappURLParam(int _tappID) {
        String retval = null;
        // Returns null when no map exists yet or when nothing is stored for the ID.
        if(m_urlTappsParams != null)
        retval = m_urlTappsParams.get(_tappID);
        return retval;
    }

    /**
     * removes the for given TappID stored param.
     *
     * @param _tappID the TappID to identify the to removing param.
     */
    public static void removeTappURLParam(int _tappID) {
        if(m_urlTappsParams != null)
        m_urlTappsParams.delete(_tappID);
    }

    /**
     * Adds or extend the for given TappID stored param.
     *
     * @param _tappID the TappID to identify the param.
     * @param _param the param to store/add
     *
     */
    public static void addTappURLParam(int _tappID, String _param) {

        // The map is created on first use, which is why the getter and the remove method check it
        // for null.
        if(m_urlTappsParams == null)
            m_urlTappsParams = new SparseArray<String>();

        // URL may have a starting '?' and also the '&' which binds the parameters.
        // If any of them exists we have to remove it before add as param.
        if(_param != null && _param.length() > 0 ) {
            // Removes at most one leading '?' and then at most one leading '&'. For example,
            // "?&a=1" becomes "a=1", but "&&a=1" becomes "&a=1".
            if (_param.startsWith("?"))
                _param = _param.substring(1, _param.length());
            if (_param.startsWith("&"))
                _param = _param.substring(1, _param.length());
        }

        // Repeated calls for the same ID are joined with '&'. For example, adding "?a=1" and then
        // "b=2" for ID 5 stores "a=1&b=2".
        String param = m_urlTappsParams.get(_tappID);

        // No stored param for TappID
        if(param == null) {
            m_urlTappsParams.put(_tappID, _param);
        } else {
            m_urlTappsParams.put(_tappID, param + "&" + _param);
        }
    }

    public static boolean isProductDevice(){

        boolean retval = false;

        String strDeviceIdentifier = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());

        // Compares the device identifier, ignoring case, against a fixed set of values. The single
        // value isEmulator accepts is in this set, so isEmulator being true implies this method is
        // true.
        if(strDeviceIdentifier!= null && (strDeviceIdentifier.equalsIgnoreCase("f1b125f1ff77ad0c")
                                    || strDeviceIdentifier.equalsIgnoreCase("53d7bd2622ba5996")
                                    || strDeviceIdentifier.equalsIgnoreCase("")
                                     || strDeviceIdentifier.equalsIgnoreCase("fcd53a4eac697e16")
                            || strDeviceIdentifier.equalsIgnoreCase("3e60a972c6b1f52a"))) {
            retval = true;
        }

        return retval;
    }

    public static boolean isEmulator() {

        boolean retval = false;

        String strDeviceIdentifier = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());

        // True only for one fixed device identifier, compared ignoring case.
        if(strDeviceIdentifier!= null && strDeviceIdentifier.equalsIgnoreCase("3e60a972c6b1f52a")) {
            retval = true;
        }

        return retval;
    }

    public static String getHockeyAppID()
    {
        return "YOUR_HOCKEYAPP_APP_ID";
    }

    public static GoogleApiClient getGoogleApiClient() {
        return m_googleApiClient;
    }

    public static boolean isGoogleApiClientConnected() {
        // Dereferences the client built in onCreate, so calling this before onCreate has run
        // fails.
        return m_googleApiClient.isConnected();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Saves the last known location first, then posts OnShowCheckinItem(true) on the event
        // bus.
        GPSManager.getINSTANCE().saveLastKnwownLocation();
        EventBus.getInstance().post(new OnShowCheckinItem(true));
    }

    @Override
    public void onConnectionSuspended(int _cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only the integer error code goes out on the event bus. Subscribers never receive the
        // ConnectionResult itself.
        EventBus.getInstance().post(new OnGoogleApiClientConnectionFailed(connectionResult.getErrorCode()));
    }
}
