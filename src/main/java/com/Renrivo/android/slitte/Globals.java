/*
 * Collects the app's shared compile-time constants: preference key strings, debug switches, enums
 * for user modes, order types, loading and data states and request codes, server addresses, bundle
 * argument keys, intent action strings and group identifiers. As fields of an interface they are
 * implicitly public, static and final. Every String and primitive here is set from a literal, so
 * Java inlines the value into each class that reads it, and a changed value only takes effect once
 * those classes are recompiled. No member holds mutable state, and the enums declare no fields or
 * methods of their own.
 */
package com.Renrivo.android.slitte;

/** A class that segregates a variety of useful global constants */
public interface Globals {

	/**
	 * Being a compile-time false, a block guarded by if (DEBUG) is left out of the compiled class,
	 * so such debug code costs nothing while this stays false.
	 */
	public static final boolean	DEBUG									= false;

	/**
	 * The two version flags are independent literals and nothing ties them together, so a build
	 * marked as both release and internal, or as neither, compiles without complaint; keep them
	 * consistent by hand.
	 */
	public static final boolean	DEBUG_IS_RELEASE_VERSION				= true;
	public static final boolean	DEBUG_IS_INTERNAL_VERSION				= false;

	/**
	 * One switch per log level, all false here; by the same inlining, any logging guarded by one
	 * of them is compiled out until that flag is set and its readers are rebuilt.
	 */
	public static final boolean	DEBUG_LOG_D								= false;
	public static final boolean	DEBUG_LOG_E								= false;
	public static final boolean	DEBUG_LOG_I								= false;
	public static final boolean	DEBUG_LOG_V								= false;
	public static final boolean	DEBUG_LOG_W								= false;

	/** Shared Preferences */
	public static final String	PREFERENCES_PASSWORD					= "password";
	/**
	 * The string value, not the field name, is the key, and the naming styles differ: this one is
	 * lower case with underscores, while PREFERENCES_ACCEPT_PAYPAL further down repeats its own
	 * upper-case field name. Look up the literal rather than deriving a key from a field name. Two
	 * constants given the same value would address the same entry.
	 */
	public static final String	PREFERENCES_PUSH_NEWS					= "push_news";
	public static final String	PREFERENCES_PUSH_CONFIRM				= "push_confirm";
	public static final String	PREFERENCES_LAST_TAB_ORDER				= "last_tab_order";
	public static final String	PREFERENCES_PUSH_EVENTS					= "push_events";
	public static final String	PREFERENCES_PUSH_INTERCOM				= "push_intercom";
	public static final String	PREFERENCES_VIBRATION					= "vibration";
	public static final String	PREFERENCES_ACCEPT_TOBIT_CARD			= "accept_tobit_card";
	public static final String	PREFERENCES_FACEBOOK_CONNECT			= "facebook_connect";
	public static final String	PREFERENCES_USERNAME					= "user_name";
	public static final String	PREFERENCES_SLITTE_PRO					= "slitte_pro";
	public static final String	PREFERENCES_SLITTE_PRO_INT				= "slitte_pro_int";
	public static final String	PREFERENCES_FIRST_NEWS					= "first_news";
	public static final String	PREFERENCES_FAVORITES					= "favorites";
	/**
	 * Written in camel case, unlike the lower-case keys around it, so code that builds keys by
	 * lower-casing field names would not produce this value.
	 */
	public static final String	PREFERENCES_FAVORITES_COUNT				= "favoritesCount";
	public static final String	PREFERENCES_COVER_Y_OFFSET				= "cover_y_offset";
	public static final String	PREFERENCES_COVER_WIDTH					= "cover_width";
	public static final String	PREFERENCES_COVER_HEIGHT				= "cover_height";
	public static final String	PREFERENCES_BACKGROUND_PICTURE_TIMESTAMP	= "background_picture_timestamp";
	public static final String	PREFERENCES_TABLENUMBER					= "tablenumber";
	public static final String	PREFERENCES_TABLENUMBER_TIMESTAMP		= "tablenumbertimestamp";
	public static final String	PREFERENCES_TKWY_NAME					= "tkwy_name";
	public static final String	PREFERENCES_TKWY_OPTIONS				= "tkwy_options";
	public static final String	PREFERENCES_ORDER_TYPE_ID				= "order_type_id";
	public static final String	PREFERENCES_ORDER_MODE_ID				= "order_mode_id";
	/**
	 * From here the values often repeat the upper-case field name, but lower-case values still
	 * appear in between, for example abholdienst and net_payment_activated.
	 */
	public static final String	PREFERENCES_ACCEPT_PAYPAL				= "PREFERENCES_ACCEPT_PAYPAL";
	public static final String	PREFERENCES_ABHOLDIENST					= "abholdienst";
	public static final String	PREFERENCES_DISABLE_BANK_DATA			= "PREFERENCES_DISABLE_BANK_DATA";
	public static final String	PREFERENCES_DISABLE_TRANSFER			= "PREFERENCES_DISABLE_TRANSFER";
	public static final String	PREFERENCES_DISABLE_COUPON_CODE			= "PREFERENCES_DISABLE_COUPON_CODE";
	/**
	 * The push settings form four channels (intercom, events, news, order), each with a main
	 * switch plus SOUND and VIBRATE keys; only intercom also has a TEXT2SPEECH key.
	 */
	public static final String	PREFERENCES_PUSH_SETTINGS_INTERCOM		= "PREFERENCES_PUSH_SETTINGS_INTERCOM";
	public static final String	PREFERENCES_PUSH_SETTINGS_INTERCOM_SOUND	= "PREFERENCES_PUSH_SETTINGS_INTERCOM_SOUND";
	public static final String	PREFERENCES_PUSH_SETTINGS_INTERCOM_VIBRATE	= "PREFERENCES_PUSH_SETTINGS_INTERCOM_VIBRATE";
	public static final String	PREFERENCES_PUSH_SETTINGS_INTERCOM_TEXT2SPEECH	= "PREFERENCES_PUSH_SETTINGS_INTERCOM_TEXT2SPEECH";
	public static final String	PREFERENCES_PUSH_SETTINGS_EVENTS		= "PREFERENCES_PUSH_SETTINGS_EVENTS";
	public static final String	PREFERENCES_PUSH_SETTINGS_EVENTS_SOUND	= "PREFERENCES_PUSH_SETTINGS_EVENTS_SOUND";
	public static final String	PREFERENCES_PUSH_SETTINGS_EVENTS_VIBRATE	= "PREFERENCES_PUSH_SETTINGS_EVENTS_VIBRATE";
	public static final String	PREFERENCES_PUSH_SETTINGS_NEWS			= "PREFERENCES_PUSH_SETTINGS_NEWS";
	public static final String	PREFERENCES_PUSH_SETTINGS_NEWS_SOUND	= "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND";
	public static final String	PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE	= "PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE";
	public static final String	PREFERENCES_PUSH_SETTINGS_ORDER			= "PREFERENCES_PUSH_SETTINGS_ORDER";
	public static final String	PREFERENCES_PUSH_SETTINGS_ORDER_SOUND	= "PREFERENCES_PUSH_SETTINGS_ORDER_SOUND";
	public static final String	PREFERENCES_PUSH_SETTINGS_ORDER_VIBRATE	= "PREFERENCES_PUSH_SETTINGS_ORDER_VIBRATE";

	public static final String	PREFERENCES_NOTIFICATION_MESSAGES		= "PREFERENCES_NOTIFICATION_MESSAGES";
	public static final String	PREFERENCES_NET_PAYMENT_ACTIVATED		= "net_payment_activated";
	/**
	 * A separate key from the one above, so the kiosk-mode variant and the general setting can be
	 * set independently.
	 */
	public static final String	PREFERENCES_NET_PAYMENT_ACTIVATED_FOR_KIOSK_MODE	= "net_payment_activated_for_kiosk_mode";
	public static final String	PREFERENCES_LAST_CHECKIN_TIMESTAMP		= "PREFERENCES_LAST_CHECKIN_TIMESTAMP";
	public static final String	PREFERENCES_LAST_CHECKIN_DIALOG_SHOW	= "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW";
	public static final String	PREFERENCES_SKIP_ACCOUNT_CHECK			= "skip_account_check";
	public static final String	PREFERENCES_FIRST_START					= "first_start";
	public static final String	PREFERENCES_FIRST_ORDER					= "first_order";

	public static final String	PREFERENCES_DB_VERSION_ALBUMS			= "dbversion_albums";
	public static final String	PREFERENCES_DB_VERSION_GLOBAL			= "dbversion_global";
	public static final String	PREFERENCES_DB_VERSION_ARTICLES			= "dbversion_articles";
	public static final String	PREFERENCES_DB_VERSION_TICKER			= "dbversion_ticker";

	/**
	 * Every kiosk-mode key repeats its own field name as its value, so a key written under one of
	 * these fields is found only through the same literal.
	 */
	public static final String	PREFERENCES_KIOSK_MODE_IS_ACTIVE		= "PREFERENCES_KIOSK_MODE_IS_ACTIVE";
	public static final String	PREFERENCES_KIOSK_MODE_IS_SYSTEM_UI_VISIBLE	= "PREFERENCES_KIOSK_MODE_IS_SYSTEM_UI_VISIBLE";
	public static final String	PREFERENCES_KIOSK_MODE_CHARGE_CARD_ACTIVE	= "PREFERENCES_KIOSK_MODE_CHARGE_CARD_ACTIVE";
	public static final String	PREFERENCES_KIOSK_MODE_DISCHARGE_CARD_ACTIVE	= "PREFERENCES_KIOSK_MODE_DISCHARGE_CARD_ACTIVE";
	public static final String	PREFERENCES_KIOSK_MODE_PASSWORD			= "PREFERENCES_KIOSK_MODE_PASSWORD";
	public static final String	PREFERENCES_KIOSK_MODE_WAKE_UP_ON_MOTION_EVENT	= "PREFERENCES_KIOSK_MODE_WAKE_UP_ON_MOTION_EVENT";
	public static final String	PREFERENCES_KISOK_MODE_CASH_PAYMENT_ACTIVE	= "PREFERENCES_KISOK_MODE_CASH_PAYMENT_ACTIVE";
	public static final String	PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER	= "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER";
	public static final String	PREFERENCES_KIOSK_MODE_DEVICE_NAME		= "PREFERENCES_KIOSK_MODE_DEVICE_NAME";
	public static final String	PREFERENCES_KIOSK_MODE_AREA				= "PREFERENCES_KIOSK_MODE_AREA";
	public static final String	PREFERENCES_ENABLE_COLLECT_FROM_OTHER_CARDS	= "PREFERENCES_ENABLE_COLLECT_FROM_OTHER_CARDS";

	public static final String	PREFERENCES_COVER_BRANDING_HEIGHT			= "PREFERENCES_COVER_BRANDING_HEIGHT";
	public static final String	PREFERENCES_COVER_BRANDING_WIDTH			= "PREFERENCES_COVER_BRANDING_WIDTH";
	public static final String	PREFERENCES_COVER_Y_BRANDING_OFFSET			= "PREFERENCES_COVER_Y_BRANDING_OFFSET";
	public static final String	PREFERENCES_TICKER_BACKGROUND_IMAGE_URL_TIMESTAMP	= "PREFERENCES_TICKER_BACKGROUND_IMAGE_URL_TIMESTAMP";
	public static final String	PREFERENCES_BACKGROUND_PICTURE_BRANDING_TIMESTAMP	= "PREFERENCES_BACKGROUND_PICTURE_BRANDING_TIMESTAMP";
	public static final String	PREFERENCES_SPLASHSCREEN_PICTURE_TIMESTAMP	= "splashscreen_picture_timestamp";
	public static final String	PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP	= "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP";

	public static final String	PREFERENCES_USERADDRESSES				= "PREFERENCES_USERADDRESSES";
	public static final String	PREFERENCES_FIRST_TICKER_LOAD			= "PREFERENCES_FIRST_TICKER_LOAD";
	public static final String	PREFERENCES_USER_IS_PAGE_ADMIN			= "PREFERENCES_USER_IS_PAGE_ADMIN";

	public static final String	PREFERENCES_PUSH_CAT					= "PREFERENCES_PUSH_CAT";
	public static final String	PREFERENCES_PERSONID					= "person_id";

	/**
	 * The PREF_ prefix starts a second group of keys; as with the PREFERENCES_ group, the value is
	 * what matters, and it does not always match the field name.
	 */
	public static final String	PREF_APP_ICON_CREATED					= "PREF_APP_ICON_CREATED";
	public static final String	PREF_DEBUG_PRO_MODUS					= "PREF_DEBUG_PRO_MODUS";
	public static final String	PREF_ALBUM_SORT_TYPE					= "PREF_ALBUM_SORT_TYPE";
	public static final String	PREF_TICKER_IMAGE_ANIMATION				= "PREF_TICKER_IMAGE_ANIMATION";
	public static final String	PREF_TICKER_IMAGE_ANIMATION_ENABLED		= "PREF_TICKER_IMAGE_ANIMATION_ENABLED";
	public static final String	PREF_NAVIGATION_MODE					= "PREF_NAVIGATION_MODE";
	public static final String	PREF_SETTINGS							= "PREF_SETTINGS";
	public static final String	PREF_ORDER_ADDRESS						= "PREF_ORDER_ADDRESS";
	public static final String	PREF_ORDER_NOSUFFICIENT					= "PREF_ORDER_NOSUFFICIENT";
	public static final String	PREF_DB_ARTICLE_RESET					= "PREF_DB_ARTICLE_RESET";
	public static final String	PREF_DB_BANNER_RESET					= "PREF_DB_BANNER_RESET";
	/**
	 * The value ends in mixed-case PersonID while the field name is all upper case, so a key built
	 * from the field name would miss this entry.
	 */
	public static final String	PREF_PROMODUS_STAFF_PERSONID			= "PREF_PROMODUS_STAFF_PersonID";
	public static final String	PREF_PROMODUS_STAFF_FBID				= "PREF_PROMODUS_STAFF_FBID";
	public static final String	PREF_PROMODUS_STAFF_FBNAME				= "PREF_PROMODUS_STAFF_FBNAME";
	public static final String	PREF_PROMODUS_STAFF_RESTART				= "PREF_PROMODUS_STAFF_RESTART";
	public static final String	PREF_DEBUG_TEST_SERVICE					= "PREF_DEBUG_TEST_SERVICE";
	public static final String	PREF_ARTICLES_TAPPIMAGE_TIMESTAMP		= "PREF_ARTICLES_TAPPIMAGE_TIMESTAMP";
	public static final String	PREF_WEBVIEW_DEBUGGING					= "PREF_WEBVIEW_DEBUGGING";

	public static final String	PREF_ACCOUNT_TAPP_WAS_VISIBLE			= "PREF_ACCOUNT_TAPP_WAS_VISIBLE";

	public static final String	PREF_MARKET_VERSION						= "PREF_MARKET_VERSION";
	public static final String	PREF_MARKET_URL							= "PREF_MARKET_URL";
	public static final String	PREF_ENABLE_BLUETOOTH					= "PREF_ENABLE_BLUETOOTH";
	public static final String	PREF_APP_START_COUNT					= "PREF_APP_START_COUNT";
	public static final String	PREF_APP_START_SOUND_ENABLED			= "PREF_APP_START_SOUND_ENABLED";
	public static final String	PREF_SERVER_APKVERSION					= "PREF_SERVER_APKVERSION";
	public static final String	PREF_SERVER_FORCE_SHOW_UPDATE			= "PREF_SERVER_FORCE_SHOW_UPDATE";

	public static final String	PREF_PLAY_FIRST_START_AUDIO				= "PREF_PLAY_FIRST_START_AUDIO";
	public static final String	PREF_AUDIO_PLAY_ON_START				= "PREF_AUDIO_PLAY_ON_START";
	public static final String	PREF_AUDIO_PLAY_IN_BACKGROUND			= "PREF_AUDIO_PLAY_IN_BACKGROUND";
	public static final String	PREF_AUDIO_ONLY_ON_WIFI					= "PREF_AUDIO_ONLY_ON_WIFI";
	public static final String	PREF_BEACON_TIMESTAMP					= "PREF_BEACON_TIMESTAMP";

	public static final String	PREF_ACTIONBAR_LOGO_IMAGE_DATA			= "PREF_ACTIONBAR_LOGO_IMAGE_DATA";

	public static final String	PREF_TESTPUSH_LAST_VERSION				= "PREF_TESTPUSH_LAST_VERSION";

	public static final String	PREF_PAY_METHOD							= "PREF_PAY_METHOD";
	public static final String	PREF_TAPP_TIMESTAMP						= "PREF_TAPP_TIMESTAMP";

	public static final String	PREF_NTP_SERVERDIFF						= "PREF_NTP_SERVERDIFF";

	public static final String	PREF_LAST_SELECTED_TAPP					= "PREF_LAST_SELECTED_TAPP";

	public static final String	PREF_KEY_SLIDING_MENU_BOUNCER				= "PREF_KEY_SLIDING_MENU_BOUNCER";

	/**
	 * Longitude and latitude live under two separate keys, so restoring one position needs both
	 * entries read, and a position saved with only one of them written is incomplete.
	 */
	public static final String	PREF_LOCATION_LONG						= "PREF_LOCATION_LONG";
	public static final String	PREF_LOCATION_LAT						= "PREF_LOCATION_LAT";

	public static final String	PREF_PLAYBACK_CONTROL_STREAMURL			= "PREF_PLAYBACK_CONTROL_STREAMURL";
	public static final String	PREF_PLAYBACK_BUTTON_VISIBLE			= "PREF_PLAYBACK_BUTTON_VISIBLE";

	/** Debug Preferences */
	public static final String	PREF_KILLED_APP_TEST					= "PREF_KILLED_APP_TEST";

	/**
	 * Shares the constant name Service with eTKWYOrderTypes below, but the two enums are unrelated
	 * types, so one constant can neither be compared with nor passed in place of the other.
	 */
	public static enum eUserModes {
		User, Admin, Service
	}

	public static final String	PREF_FB_LOGIN_BUTTON					= "PREF_FB_LOGIN_BUTTON";
	public static final String	PREF_FB_LOGIN_TEXT						= "PREF_FB_LOGIN_TEXT";

	public static enum eTKWYOrderTypes {
		Pickup, Service, Delivery
	}

	/**
	 * Declared in lifecycle order, so ordinal() and compareTo follow Unloaded (0) < Loading (1) <
	 * Loaded (2); reordering the constants would change any such comparison.
	 */
	public static enum eLoadingTypes {
		Unloaded, Loading, Loaded
	}

	/**
	 * All and None sit at the two ends; as with every enum, inserting a constant shifts the
	 * ordinal of each one after it.
	 */
	public static enum eDataTypes {
		All, Tabs, Ticker, PushRegistration, Album, Articles, None
	}

	public static enum ePlayServiceStatus {

		DISCONNECTED, CONNECTED, FAILED
	}

	/**
	 * MaxValue is declared last, so its ordinal equals the count of constants before it: 3 on the
	 * first line, 24 NoConnection variants and 7 more give 34. Inserting a constant anywhere
	 * before it renumbers every later ordinal, which matters wherever ordinal() is handed out as
	 * an int code.
	 */
	public enum eRequestCodes {
		Unknown, Preferences, Facebook,
		NoConnection,
		NoConnectionCallService,
		NoConnectionFacebook,
		NoConnectionFacebookLogin,
		NoConnectionGetSlitteDataAll,
		NoConnectionGetSlitteDataTabs,
		NoConnectionGetSlitteDataPushRegistration,
		NoConnectionGetSlitteDataTicker,
		NoConnectionGetSlitteDataEvents,
		NoConnectionSend,
		NoConnectionSendOrder,
		NoConnectionVersionCheck,
		NoConnectionGetUnpaidArticles,
		NoConnectionSetArticlePayment,
		NoConnectionGetActiveCards,
		NoConnectionTKWYAddPickUpTimes,
		NoConnectionTKWYCancelOrder,
		NoConnectionTKWYGetPlaces,
		NoConnectionTKWYSetDeliveryAddress,
		NoConnectionTKWYCancelOrderFromTicker,
		NoConnectionGetLinkedAccounts,
		NoConnectionLinkAccountWithFacebook,
		NoConnectionUseVoucher,
		NoConnectionGetETickets,
		Scanner,
		SendOrder,
		CallService,
		TobitNetLogin,
		OkDialog,
		PushMessage,
		PushRegistration,
		MaxValue
	};

	/**
	 * Two constants; ordinal() gives DEBIT 0 and PAYPAL 1, and name() returns exactly these
	 * upper-case spellings.
	 */
	public enum PayMethod {

		DEBIT, PAYPAL
	};

	public static final int		SPLASHSCREEN_SCALE_DURATION			= 2000;

	/** URLs */
	public static final String	URL_ACCOUNT_BOOKING					= "https://club.vendor.example/login/NetApp/AccountBooking.aspx";
	/**
	 * Ends with a question mark, so callers append query parameters directly without adding a
	 * separator; the debug address below differs from it in a single path segment.
	 */
	public static final String	URL_GET_ACCOUNT_DATA				= "https://club.vendor.example/login/NetApp/GetAccountData.aspx?";
	public static final String	URL_GET_ACCOUNT_DATA_DEBUG			= "https://club.vendor.example/login/NetAppDev/GetAccountData.aspx?";
	public static final String	URL_TRANSFER_MONEY					= "https://club.vendor.example/login/NetApp/Ueberweisung.aspx";

	/**
	 * The push registration address is a full constant, with no trailing separator, unlike the
	 * account data addresses above.
	 */
	public static final String	URL_REGISTER_FOR_PUSH				= "https://club.vendor.example/iphonerep/versioncheck/AndroidPushUpdate.aspx";

	/** TKWY **/
	public static final String	TKWY_OPEN_BOOKINGS_TAB				= "Tapps4451";

	public static final String	ORDER_COMMENT_FILENAME				= "orderComments.txt";
	public static final String	ORDER_TKWY_CITY						= "Musterstadt";
	public static final String	ORDER_TKWY_PLZ						= "12345";

	/** Device Ids */
	public static final String	PRODUCT_DEVICE_NEXUS1				= "f1b125f1ff77ad0c";
	public static final String	PRODUCT_DEVICE_NEXUS2				= "53d7bd2622ba5996";
	public static final String	PRODUCT_DEVICE_NEXUS3				= "";
	public static final String	PRODUCT_DEVICE_NEXUS4				= "fcd53a4eac697e16";

	/* Emulator Ids */
	public static final String	PRODUCT_EMULATOR_NEXUS1				= "3e60a972c6b1f52a";

	/* bundle args */
	public static final String	BUNDLE_ARGS_IMAGE_DESCRIPTION		= "image_description";
	public static final String	BUNDLE_ARGS_IMAGE_SOURCE			= "image_scource";
	public static final String	BUNDLE_ARGS_IMAGE_VIEW_INDEX		= "image_view_index";
	public static final String	BUNDLE_ARGS_IMAGE_SHOW_DESCRIPTION	= "image_view_show_description";
	/**
	 * Joining two literals with + is still a constant expression, so the result is inlined like
	 * the other keys and can be used in switch labels.
	 */
	public static final String	BUNDLE_ARGS_IMAGE_SINGLE_TOUCH		= "BUNDLE_ARGS_IMAGE_NO_SINGLE_TOUCH"
																			+ "BUNDLE_ARGS_IMAGE_NO_SINGLE_TOUCH";
	public static final String	BUNDLE_ARGS_IMAGE_SHOW_AFTER_ADD	= "BUNDLE_ARGS_IMAGE_SHOW_AFTER_ADD";

	/* Notification */
	public static final int		STATUS_BAR_NOTIFICATION_ID			= 83276429;

	/** APK URIs */
	public static final String	APK_INTENT1							= "application/";
	/**
	 * Joined after APK_INTENT1 this gives application/vnd.android.package-archive, the standard
	 * MIME type for Android package files; neither half is a valid type on its own.
	 */
	public static final String	APK_INTENT2							= "vnd.android.package-archive";

	/** C2DM */
	public static final String	C2DM_REGISTRATION_INTENT			= "com.google.android.c2dm.intent.REGISTRATION";
	/**
	 * Broadcasts are delivered only to receivers whose intent filter uses these exact action
	 * strings, so the values must not be altered.
	 */
	public static final String	C2DM_RECEIVE_INTENT					= "com.google.android.c2dm.intent.RECEIVE";
	public static final String	C2DM_GOOGLE_ACCOUNT_ID				= "YOUR_GCM_SENDER_ID";

	/** Intercom **/
	public static final String	INTERCOM_TAPP_ID					= "58585";

	public static final String	DEFAULT_PERSONDATA_PERSONID			= "000-00000";
	public static final String	DEFAULT_PERSONDATA_RFID				= "DUMMY_BARVK123";

	/**
	 * Prefixed with the app's package name so the broadcast action does not collide with actions
	 * declared by other apps.
	 */
	public static final String	INPUT_BROADCAST_INTENT				= "com.Renrivo.android.slitte.broadcast_input_intent";

	/**
	 * An int limit, not a key, despite sharing the PREFERENCES_ prefix with the string keys above.
	 */
	public static final int		PREFERENCES_FAVORITES_MAX_COUNT		= 20;
	/**
	 * Digit strings rather than numbers, so compare them with equals; a numeric comparison would
	 * need parsing first.
	 */
	public static final String	ARTICLE_VARIABLE_NO1				= "52101";
	public static final String	ARTICLE_VARIABLE_NO2				= "52102";
	public static final String	ARTICLE_VARIABLE_NO3				= "52103";

	/**
	 * Groups are named both by int id and by String name; the administrator group has one of each,
	 * so pick the constant whose type matches the value being compared.
	 */
	public static final int		UAC_GROUP_ADMINSTRATOR_ID			= 1;
	public static final int		UAC_GROUP_SERVICE					= 11121;
	public static final int		UAC_GROUP_CUSTOMER					= 3;
	public static final String	UAC_GROUP_DEVELOPERS				= "Developers";
	public static final String	UAC_GROUP_ADMINISTRATOR				= "Administratoren";
	public static final String	UAC_GROUP_ACCOUNTING				= "Accounting";
}
