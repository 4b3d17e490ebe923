/*
 * Runs the app's main screen: a drawer of tabs beside a page area driven by the shared navigation
 * manager, plus the toolbar menu, push handling, NFC card reads, audio stream control and
 * user-mode switching. Most features reach it as bus events handled by @Subscribe methods, which
 * often hop between TaskExecutor background work and runOnUiThread or the main-looper handler. Tab
 * lists flow from getPreparedTabs through onTabsChangedEvent into both the drawer adapter and the
 * navigation manager, and the mode chosen in the drawer header changes what that path yields.
 * Intents reaching onResume and onNewIntent are consumed with setIntent(null) so they act once.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver.eC2DMRegStati;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.ClientVersionChecker.eVersionCheckStati;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.Globals.eDataTypes;
import com.Renrivo.android.slitte.Globals.eRequestCodes;
import com.Renrivo.android.slitte.Globals.eUserModes;
import com.Renrivo.android.slitte.adapters.TabListAdapter;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.dialog.DialogKioskModePassword;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnCheckKioskModeAccount;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnLinkedAccountsEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnProgressBarActiveEvent;
import com.Renrivo.android.slitte.events.OnReinitEvent;
import com.Renrivo.android.slitte.events.OnRemoveCardEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnSendOrderCompleteEvent;
import com.Renrivo.android.slitte.events.OnShowCheckinItem;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowOrderItemEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.events.OnShowToastEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.events.OnUpdateArticleInBasketEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.events.OnWebViewDebuggingChanged;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewTickerFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragment;
import com.Renrivo.android.slitte.fragments.Pro.ProActiveCardFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment.OnTappScroll;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.manager.TestpushManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager.NAVIGATION_MODE;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager.OnPageChanged;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.chaynsCall.ShowInternalURL;
import com.Renrivo.android.slitte.web.chaynsCall.UploadImageCall;
import com.Renrivo.android.slitte.widgets.FixedViewPager;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the drawer's item click listener, the version check callback, the navigation manager's
 * page change callback and the scroll callback that lets pages collapse the swipe layout's action
 * bar. State is spread over the fields below and app-wide holders such as SlitteApp and
 * Preferences, so most handlers read their input from there rather than from the event they
 * receive.
 */
public class SlitteActivity extends BaseFragmentActivity implements OnItemClickListener, IClientVersionChecker,
		OnPageChanged, OnTappScroll
{

	/**
	 * Bundle key for m_userMode's ordinal, written in onSaveInstanceState and turned back into the
	 * enum in onCreate through eUserModes.values(), so reordering that enum changes what a saved
	 * ordinal means.
	 */
	private static String						BUNDLE_INSTANCE_STATE_USERMODE				= "BUNDLE_INSTANCE_STATE_USERMODE";

	/**
	 * Intent action checked in onResume; its data URI with the authority selectTapp and one of the
	 * query parameters InternalName, ShowName, TappID or Position picks the tab to show.
	 */
	public static final String					INTENT_ACTION_CHAYNS_PROTOCOL				= "INTENT_ACTION_CHAYNS_PROTOCOL";

	/**
	 * Request code matched in onActivityResult; when that result arrives and Bluetooth is on, the
	 * beacons are updated.
	 */
	public static int							INTENT_BLUETOOTH_ACTIVATED					= 0x0f;

	private DrawerLayout						m_DrawerLayout								= null;
	private ActionBarDrawerToggle				m_DrawerToggle								= null;
	private ActionBarManager					m_actionBarManager							= null;

	private ListView							m_lvLeftMenu								= null;
	private View								m_llLeftMenuHeader							= null;
	private ProfilePictureView					m_pictureView								= null;

	/**
	 * Drawer adapter holding the full tab list, SubTapps and exclusive-view tabs included; those
	 * two kinds are not pages, so a drawer index and a page index can differ (see onItemClick).
	 */
	private TabListAdapter						m_tlaListedTabs								= null;

	/**
	 * True for 500 ms after a back press that reached exit(); a second press inside that window
	 * sends the task to the back.
	 */
	private boolean								m_bHasClickedBack							= false;

	private Toast								m_toast										= null;
	private SlitteBroadcastReceiver				m_slitteBroadcastReceiver					= null;
	private NetworkStateChangedBroadcastReceiver	m_networkChangeBroadCast					= null;

	/**
	 * Menu item handles are filled in onCreateOptionsMenu and stay null until then, so handlers
	 * that can run earlier check them before use.
	 */
	private MenuItem							m_miProMoney								= null;
	private MenuItem							m_miRemoveCard								= null;
	private MenuItem							m_miUnchardCard								= null;
	private MenuItem							m_miBookings								= null;
	private MenuItem							m_miWebButton								= null;
	private MenuItem							m_miAccountMoney							= null;
	private MenuItem							m_miPlayStream								= null;
	private MenuItem							m_miOrderBasket								= null;
	private MenuItem							m_miFBName									= null;
	private MenuItem							m_miQRCode									= null;
	private MenuItem							m_miCreateShortcut							= null;

	private Handler								m_handler									= null;

	private PagerSlidingTabStrip				m_ptsTabNameStrip							= null;

	/**
	 * Pending web file-chooser callback from OnFileChooserEvent, plus the camera URI used when the
	 * chooser result carries no intent; onActivityResult answers the callback once and clears it.
	 */
	private ValueCallback<Uri>					m_uploadMessage								= null;
	private Uri									m_uploadImageUri							= null;

	/**
	 * Screenshot trigger state: 0 to 2 count OnTakeASelfie events, and 3 marks screenshots as
	 * already started so none of the timers starts them again.
	 */
	private int									m_takeASelfieEventFired						= 0;

	/**
	 * Staff login dialog while it is open, null otherwise; onProCard treats a non-null value as a
	 * card read during staff login. The second field holds the notice shown when a logged-in
	 * account is not staff.
	 */
	private Dialog								m_dlgProModus								= null;
	private Dialog								m_dlgProModusOk								= null;

	/**
	 * Which kind of account data was last requested; stored by checkAccountButtonState and
	 * reported by isLocationAccount.
	 */
	private boolean								m_isLocationAccount							= false;

	private ProgressBar							m_pbSlitteActivity							= null;

	/**
	 * Set by toggleAdminMode while a mode switch is pending; cleared 200 ms after the rebuilt tab
	 * list is applied, or at once when no group changed.
	 */
	private boolean								m_isChangeAdminMode							= false;

	/**
	 * Title for the account-name menu item, applied when the menu is built; set for Service mode
	 * and null in the other modes.
	 */
	private String								m_fbMenuItemValue							= null;

	/**
	 * Current drawer mode; User unless restored from saved state or changed through the header
	 * radio buttons.
	 */
	private eUserModes							m_userMode									= eUserModes.User;

	/**
	 * Navigation manager singleton that owns the pages in either layout; calls written as
	 * m_navigationManager.getINSTANCE() below are static calls.
	 */
	private BaseNavigationManager				m_navigationManager							= BaseNavigationManager.getINSTANCE();

	/** Set by reinit: the recreated screen builds its pages afresh from the current mode and tabs. */
	private static boolean						m_bReinit									= false;

	@Override
	protected void onCreate(Bundle _args)
	{
		Logger.enter();
		SlitteApp.setAppFromBackground(false);
		// After reinit() the bundle is cut down to the user mode before super.onCreate reads it,
		// so no fragments are restored; doing this after super.onCreate would be too late.
		if (m_bReinit && _args != null)
		{
			int iUserMode = _args.getInt(BUNDLE_INSTANCE_STATE_USERMODE);
			_args.clear(); // the pages are not restored, the activity's own values stay
			_args.putInt(BUNDLE_INSTANCE_STATE_USERMODE, iUserMode);
		}
		// The flag is static so it survives recreate(); it is reset here so an ordinary later
		// restore keeps its saved fragments.
		m_bReinit = false;
		super.onCreate(_args);

		if (_args != null)
		{
			// Ordinal written by onSaveInstanceState; when the key is missing getInt yields 0, the
			// first enum constant.
			int iUserMode = _args.getInt(BUNDLE_INSTANCE_STATE_USERMODE);
			m_userMode = eUserModes.values()[iUserMode];
		}

		// The first-start tab list is taken once and then cleared, so a later recreate does not
		// reuse it.
		ArrayList<Tab> alAllTabs = SlitteApp.getFirstStartTapps();
		SlitteApp.clearFirstStartTapps();

		m_tlaListedTabs = new TabListAdapter(this, 0, alAllTabs);

		// The navigation mode picks the layout: swipe mode uses a pager with a tab strip and an
		// ActionBarManager that can collapse the bar; other modes use a plain fragment container
		// and leave m_actionBarManager null, which the scroll callbacks and onPageChanged check
		// for.
		if (m_navigationManager.getNavigationMode() == NAVIGATION_MODE.SWIPE)
		{
			setContentView(R.layout.activity_main_swipe);

			m_ptsTabNameStrip = (PagerSlidingTabStrip) findViewById(R.id.main_pager_title_strip);
			View rlActionBar = findViewById(R.id.rlActionBar);
			View vActionBarBackgroundHolder = findViewById(R.id.vActionBarBackgroundHolder);
			ImageView ivToolbarLogo = (ImageView) findViewById(R.id.ivToolbarLogo);

			m_actionBarManager = new ActionBarManager(rlActionBar, m_ptsTabNameStrip, vActionBarBackgroundHolder,
					ivToolbarLogo);
		}
		else
		{
			setContentView(R.layout.activity_main_normal);
		}

		Toolbar tbMain = (Toolbar) findViewById(R.id.tbMain);
		setSupportActionBar(tbMain);

		// Home-as-up shows the drawer indicator that m_DrawerToggle animates; the title is hidden
		// because the toolbar and page strip show their own.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		if (m_navigationManager.getNavigationMode() == NAVIGATION_MODE.SWIPE)
		{
			FixedViewPager viewPager = (FixedViewPager) findViewById(R.id.main_view_pager);

			// In swipe mode the pager and tab strip are handed over; other modes pass the
			// container id. Both receive the tab list the drawer adapter got.
			m_navigationManager.init(this, viewPager, m_ptsTabNameStrip, this, alAllTabs);

			getSupportActionBar().setElevation(0f);

		}
		else
		{
			m_navigationManager.init(this, R.id.rlFragmentContainer, this, alAllTabs);
		}

		if (m_actionBarManager != null)
		{
			m_actionBarManager.setLogo(getSupportActionBar());
		}

		// Restores the login session, with the saved bundle when there is one.
		LoginManager.getInstance().getSession(this, _args);

		m_pbSlitteActivity = (ProgressBar) findViewById(R.id.pbSlitteActivity);
		m_pbSlitteActivity.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100),
				PorterDuff.Mode.SRC_ATOP);

		// Handler on the main looper used for all delayed UI work below; it exists before any
		// posting method here can run.
		m_handler = new Handler(getMainLooper());

		// A Facebook connect setting of 0 forces a logout at start and 2 forces a login; other
		// values leave the session as it is.
		if (SlitteApp.getSettings().getFacebookConnect() == 0)
		{
			LoginManager.getInstance().logout(false);
		}
		else if (SlitteApp.getSettings().getFacebookConnect() == 2)
		{
			LoginManager.getInstance().login(this, true);
		}

		m_DrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// While the drawer is open the page title shows the location name; on close the page title
		// comes back, and both cases rebuild the options menu.
		m_DrawerToggle = new ActionBarDrawerToggle(this, m_DrawerLayout, R.string.location_name, R.string.location_name)
		{

			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
				m_navigationManager.setPageTitle(null);

				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				m_navigationManager.setPageTitle(getString(R.string.location_name));

				invalidateOptionsMenu();
			}
		};

		m_DrawerToggle.setDrawerIndicatorEnabled(true);
		m_DrawerLayout.setDrawerListener(m_DrawerToggle);

		m_lvLeftMenu = (ListView) findViewById(R.id.left_drawer);
		// Header and footer are added before setAdapter, since older ListView versions accept them
		// only before an adapter is set. setLeftMenuHeader goes through runOnUiThread, which runs
		// at once here because onCreate is on the UI thread.
		setLeftMenuHeader();
		setLeftMenuFooter();
		m_lvLeftMenu.setAdapter(m_tlaListedTabs);
		m_lvLeftMenu.setOnItemClickListener(this);

		m_lvLeftMenu.setDrawingCacheBackgroundColor(getResources().getColor(R.color.slidingmenu_background));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			m_lvLeftMenu.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			m_lvLeftMenu.setSelector(new ColorDrawable(Color.parseColor("#555555")));
		}

		// Both receivers stay registered until onDestroy unregisters them; the first one handles
		// the app's own input broadcast, the second connectivity changes.
		m_slitteBroadcastReceiver = new SlitteBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.Renrivo.android.slitte.broadcast_input_intent");
		registerReceiver(m_slitteBroadcastReceiver, filter);

		m_networkChangeBroadCast = new NetworkStateChangedBroadcastReceiver();
		registerReceiver(m_networkChangeBroadCast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Push registration and the version check run on each creation; usePush itself skips
		// registration once its stored status is DONE or NO_PUSH.
		usePush();

		versionCheck();

		// In pro mode 2 the staff login dialog opens unless the restart flag is set.
		// onTabsChangedEvent sets that flag when no staff dialog is open, and it is consumed here,
		// so the rebuild that follows does not ask again.
		if (SlitteApp.isSlitteProInt() == 2)
		{
			if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_RESTART", false))
			{
				staffLogin();
			}
			else
			{
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_RESTART", false);
			}
		}

		// Writes push sound and vibrate defaults only where none are stored yet.
		createPushPreferences();

		HockeyAppManager.checkForUpdates(this);

		if (SlitteApp.getSettings() != null)
		{
			// Prepaid locations outside pro mode start with net payment on and first_order
			// cleared; onSlitteDataDownloadComplete applies the same rule after each download.
			if (SlitteApp.getSettings().isPrePaid() && !SlitteApp.isSlittePro())
			{
				Preferences.setPreference(SlitteApp.getAppContext(), "net_payment_activated", true);
				Preferences.setPreference(SlitteApp.getAppContext(), "first_order", false);
			}
		}

		// Beacon work needs Bluetooth LE, available from API 18. The database check runs off the
		// UI thread, and the update starts 2 s later on a one-shot Timer that cancels itself after
		// running.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			// Bluetooth LE ab API 18
			TaskExecutor.executeAsynchronous(new Runnable()
			{
				public void run()
				{
					// Nur wenn Beacons in der DB sind starten
					if (DBBeaconManager.getInstance().hasBeacons())
					{
						final Timer timer = new Timer();
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{

								BeaconHandler.getInstance().updateBeacons();
								timer.cancel();
							}
						}, 2000l);
					}
				}
			});
		}

		// A restored Admin or Service mode is applied to the UAC groups again, and the header is
		// refreshed to show it.
		if (m_userMode != eUserModes.User)
		{
			switch (m_userMode)
			{
			case Admin:
				toggleAdminMode(true);
				break;
			case Service:
				toggleServiceMode(true);
				break;
			default:
				break;
			}

			setLeftMenuHeader();
		}

		// Starts the audio stream at launch when the auto-play preference is on.
		if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false))
		{
			handleAudioStream();
		}

		// Sub tapps are checked off the UI thread with the argument true.
		TaskExecutor.executeAsynchronous(new Runnable()
		{

			@Override
			public void run()
			{
				SubTappManager.getINSTANCE().checkSubTapps(true);
			}
		});

	}

	@Override
	public void onPageChanged(final Fragment _current, Fragment _last, int _currentPosition, int _lastPosition)
	{
		Logger.enter();

		// Ends any wait indicator left from a mode switch or an earlier page.
		hideProgressBar();

		// The web button is hidden at once and shown again 200 ms later only if the new page has a
		// registered entry; its text comes from that entry, on the custom view when one exists or
		// as the plain title otherwise.
		if (m_miWebButton != null)
		{
			m_miWebButton.setVisible(false);

			if (ActionBarWebButtonManager.getInstance().getItem(_currentPosition) != null)
			{
				m_lvLeftMenu.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						m_miWebButton.setVisible(true);
					}
				}, 200l);

				if (m_miWebButton.getActionView() != null)
				{
					TextView text = (TextView) m_miWebButton.getActionView().findViewById(R.id.tvTitle);
					text.setText(ActionBarWebButtonManager.getInstance().getItem(_currentPosition).strButtonText);
					text.invalidate();
				}
				else
				{
					m_miWebButton.setTitle(ActionBarWebButtonManager.getInstance().getItem(_currentPosition).strButtonText);
				}
			}
		}

		// Page changes always bring the collapsed action bar back into view.
		if (m_actionBarManager != null) // only the swipe layout has the collapsing action bar
			m_actionBarManager.showActionBar();

		// Remembers whether the order overview is entered or left, so the basket icon is refreshed
		// at the end.
		boolean isOrderFragment = false;
		if (_last instanceof OrderArticleOverviewFragment)
			isOrderFragment = true;

		if (_current instanceof OrderArticleOverviewFragment)
			isOrderFragment = true;

		// The page being left gets its JS hook called without a name, live location scanning
		// stopped, its Bluetooth callbacks cleared, and NFC dispatch turned off outside pro mode;
		// pro mode keeps NFC on for card reads.
		if (_last instanceof NewURLFragment)
		{
			if (((NewURLFragment) _last).getWebView() != null)
			{
				((NewURLFragment) _last).getWebView().invokeJSMethode();

				if (((NewURLFragment) _last).getWebView().isGPSScanning())
				{
					((NewURLFragment) _last).getWebView().getLiveGeoLocation(false, false, null);
				}
				((NewURLFragment) _last).getWebView().setBluetoothCallback(null, false);
				((NewURLFragment) _last).getWebView().setBluetoothCallbackFunction(null);

				if (((NewURLFragment) _last).getWebView().isNFCEnabled() && !SlitteApp.isSlittePro())
				{
					EventBus.getInstance().post(new OnNFCEvent(false));
				}
			}

		}

		// onVisible is called for pages whose class derives from BaseListFragment one or two
		// levels up, matched by class name; the try blocks catch a null superclass or cast errors
		// so page switching carries on.
		try
		{
			Class superSuperClass = _current.getClass().getSuperclass().getSuperclass();
			if (superSuperClass.getName().equalsIgnoreCase(BaseListFragment.class.getName()))
			{
				BaseListFragment blf = (BaseListFragment) _current;
				blf.onVisible();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			Class superClass = _current.getClass().getSuperclass();
			if (superClass.getName().equalsIgnoreCase(BaseListFragment.class.getName()))
			{
				BaseListFragment blf = (BaseListFragment) _current;
				blf.onVisible();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// The order overview refreshes itself when shown.
		if (_current instanceof OrderArticleOverviewFragment)
		{
			OrderArticleOverviewFragment oaof = (OrderArticleOverviewFragment) _current;
			oaof.onVisible();
		}

		// A running Bluetooth scan belongs to the old page and is stopped.
		if (BluetoothManager.getInstance().isActive())
		{
			BluetoothManager.getInstance().stopScan();
		}

		// The new web page reloads without forcing, resumes its view and JS timers, and gets the
		// onFocus JS call.
		if (_current instanceof NewURLFragment)
		{
			((NewURLFragment) _current).onVisible();

			if (((NewURLFragment) _current).getWebView() != null)
			{
				((NewURLFragment) _current).getWebView().reload(false);
				((NewURLFragment) _current).getWebView().onResume();
				((NewURLFragment) _current).getWebView().resumeTimers();
				((NewURLFragment) _current).getWebView().invokeJSMethode("onFocus");
			}
		}

		// Pro card, ticker, RSS and photo pages set themselves up when shown; a ticker being left
		// stops its QR code timer.
		if (_current instanceof ProActiveCardFragment)
		{
			ProActiveCardFragment pacf = (ProActiveCardFragment) _current;
			pacf.reload();
		}

		if (_current instanceof NewTickerFragment)
		{
			NewTickerFragment ntf = (NewTickerFragment) _current;
			ntf.showAdBannerChanged();
		}
		if (_current instanceof RSSTapp)
		{
			RSSTapp newRSS = (RSSTapp) _current;
			newRSS.initFragment();
		}
		if (_current instanceof PhotosTapp)
		{
			PhotosTapp photoTapp = (PhotosTapp) _current;
			photoTapp.initFragment();
		}

		if (_last instanceof NewTickerFragment)
		{
			NewTickerFragment ntf = (NewTickerFragment) _last;
			ntf.stopQRCodeTimer();
		}

		// Records a screen view with the drawer item's text at the new position and marks that
		// item in the drawer without selecting it again.
		AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendView(
				m_tlaListedTabs.getItem(_currentPosition).getText());

		m_tlaListedTabs.selectListItemAndMarkIt(_currentPosition, false);

		if (isOrderFragment)
		{
			onUpdateArticleInBasket();
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		m_DrawerToggle.syncState();
	}

	/**
	 * Scheduled from onAttachedToWindow: requests all data once on the very first start, and on
	 * product devices arms the screenshot fallback.
	 */
	private void scheduleUpdate()
	{
		Logger.enter();

		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// first_start defaults to true, so the first run asks the data service for every
				// data type and then clears the flag; later runs skip this.
				if (Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true))
				{
					startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataTypes.All));
					Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false);
				}
			}
		}, 2000);

		// On a product device the screenshots start 30 s later unless OnTakeASelfie handling has
		// already moved the counter to 2 or 3.
		if (SlitteApp.isProductDevice())
		{
			// Prüfen ob Root vorhanden
			if (SlitteApp.isEmulator())
			{
				// Starts an su process and destroys it at once; an IOException, as when su is
				// absent, is only printed.
				Process root = null;
				try
				{
					root = Runtime.getRuntime().exec("su");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (root != null)
					{
						root.destroy();
						root = null;
					}
				}
			}

			m_handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if (m_takeASelfieEventFired < 2)
					{
						m_takeASelfieEventFired = 3;
						takeScreenshots();
					}

				}
			}, 30000);

		}

	}

	@Override
	public void onAttachedToWindow()
	{
		// The window is attached once the layout is in place, which is when the delayed start work
		// is scheduled.
		Logger.enter();
		super.onAttachedToWindow();
		scheduleUpdate();
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();

		// The shared API client connects only when Play services report SUCCESS; onStop
		// disconnects it.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SlitteActivity.this) == ConnectionResult.SUCCESS)
		{
			SlitteApp.getGoogleApiClient().connect();
		}

		// Stores the last known location, which checkPlacesCheckinVisibilty later compares with
		// the place.
		GPSManager.getINSTANCE().saveLastKnwownLocation();

		try
		{
			// Cancels the notification with the fixed id 6515 when the screen comes to front; a
			// failure is logged and resume goes on.
			NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notiManager.cancel(6515);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}

		try
		{
			// Registers for the app bus; a failure is logged so the rest of resume still runs.
			EventBus.getInstance().register(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}

		// Pro mode reads cards through NFC foreground dispatch, which Android accepts only while
		// the activity is resumed.
		if (SlitteApp.isSlittePro())
		{
			if (StaticMethods.isNFCCompatible(SlitteApp.getAppContext()))
			{
				enableNFC();
			}
		}

		// The notification bus is registered only between onResume and onPause, so croutons are
		// shown only on a visible screen.
		EventBus.getNotificationInstance().register(this);

		if (SlitteApp.isActivityInForground() != true) { }
		// Other code reads this flag to decide whether dialogs such as the check-in offer may
		// open.
		SlitteApp.setIsActivityInForground(true);

		// Refreshes the pro card items and the account and audio buttons for the current state.
		onProCard(null);

		checkAccountButtonState(m_isLocationAccount);
		checkAudioButtonState();

		try
		{
			m_navigationManager.getINSTANCE().onResume();
			// Bei Android Kitkat+ ist das Webview Debugging moeglich
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			{
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_USER_IS_PAGE_ADMIN", false))
				{
					EventBus.getInstance().post(new OnWebViewDebuggingChanged());
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}

		HockeyAppManager.checkForCrashes(SlitteActivity.this);

		// A tab id passed in the start intent is used once: the extra is removed before the tab is
		// selected.
		if (getIntent() != null && getIntent().hasExtra("PREF_LAST_SELECTED_TAPP") == true)
		{
			int tappId = getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
			getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");
			onSelectTabEvent(new OnSelectTapEvent(tappId));
		}

		// Notification start intent. With both id and type, type 1 or an rss- prefix selects a
		// ticker tab by name after 200 ms: 1 becomes Ticker, and rss-News becomes News.
		if (getIntent() != null && getIntent().getAction() != null
				&& getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION") == true)
		{
			if (getIntent().hasExtra("id") && getIntent().hasExtra("type"))
			{
				// id, type
				String type = getIntent().getStringExtra("type");
				if (type != null)
				{
					if (type.equalsIgnoreCase("1") || type.contains("rss-"))
					{
						// rss ticker feeds
						if (type.equalsIgnoreCase("1"))
						{
							type = "Ticker";
						}
						final String strTappName = type.replace("rss-", "");
						m_handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								EventBus.getInstance().post(new OnSelectTapEvent(strTappName, null));
							}
						}, 200l);

						// Clearing the intent keeps the next onResume from acting on it again.
						setIntent(null);
					}
				}
			}
			else if (getIntent().hasExtra("type"))
			{
				String type = getIntent().getStringExtra("type");
				if (type != null)
				{
					// ShowTapp carries tappname: a positive number selects by tab id, anything
					// else by name, so 12 selects id 12 and News the tab named News. A missing
					// tappname does nothing and keeps the intent.
					if (type.equalsIgnoreCase("ShowTapp"))
					{
						final String tapp = getIntent().getStringExtra("tappname");
						int tappId = -1;
						try
						{
							tappId = Integer.parseInt(tapp);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						if (tapp != null)
						{
							final int fTappID = tappId;
							if (tappId > 0)
							{
								m_handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										EventBus.getInstance().post(new OnSelectTapEvent(fTappID));
									}
								}, 200l);
							}
							else
							{
								m_handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										EventBus.getInstance().post(new OnSelectTapEvent(tapp, null));
									}
								}, 200l);
							}
							setIntent(null);
						}
					}
				}
			}
		}
		else if (getIntent() != null && getIntent().getAction() != null
				&& (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())
						|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED
							.equals(getIntent().getAction())) == true)
		{
			// A tag that started the activity outside pro mode is handled 200 ms later through the
			// same path as tags forwarded by the system; pro mode skips this branch.
			if (SlitteApp.isSlittePro() == false)
			{
				m_handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(getIntent()));
					}

				}, 200l);
			}

		}
		else if (getIntent() != null
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(
						"com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI") == true)
		{
			// A beacon notification with a positive action code selects the tab named by its
			// parameter.
			if (getIntent().getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0) > 0)
			{
				String param = getIntent().getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");
				onSelectTabEvent(new OnSelectTapEvent(param, null));
				setIntent(null);
			}
		}
		else if (getIntent() != null && getIntent().getAction() != null
				&& getIntent().getAction().equals(INTENT_ACTION_CHAYNS_PROTOCOL))
		{
			// Protocol URI: InternalName wins over ShowName, then TappID, then Position, and the
			// optional query parameter is passed along. ?TappID=12&query=a selects tab 12 with
			// query a, while a TappID that is 0, negative or not a number selects nothing and
			// keeps the intent.
			Uri data = getIntent().getData();
			if (data != null)
			{
				String authority = data.getAuthority();
				if (authority != null)
				{
					if (authority.equalsIgnoreCase("selectTapp"))
					{
						final String queryParam;
						if (data.getQueryParameter("query") != null)
						{
							queryParam = data.getQueryParameter("query");
						}
						else
						{
							queryParam = null;
						}

						if (data.getQueryParameter("InternalName") != null)
						{
							final String internalName = data.getQueryParameter("InternalName");
							onSelectTabEvent(new OnSelectTapEvent(internalName, queryParam));
							setIntent(null);
						}
						else if (data.getQueryParameter("ShowName") != null)
						{
							final String showName = data.getQueryParameter("ShowName");
							onSelectTabEvent(new OnSelectTapEvent(showName, queryParam));
							setIntent(null);
						}
						else if (data.getQueryParameter("TappID") != null)
						{
							String strTappID = data.getQueryParameter("TappID");
							int tappId = -1;
							try
							{
								tappId = Integer.parseInt(strTappID);

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							if (tappId > 0)
							{
								onSelectTabEvent(new OnSelectTapEvent(tappId, queryParam));
								setIntent(null);
							}
						}
						else if (data.getQueryParameter("Position") != null)
						{
							final String position = data.getQueryParameter("Position");
							onSelectTabEvent(new OnSelectTapEvent(position, queryParam));
							setIntent(null);
						}
					}
				}
			}
		}

		// Refreshes the basket for the page now in front.
		onUpdateArticleInBasket();

	}

	@Override
	protected void onStart()
	{
		Logger.enter();
		super.onStart();

		// A setting value of 1 sends a test push on each start.
		if (SlitteApp.getSettings().getSendTestPush() == 1)
		{
			TestpushManager.getInstance().handleTestpush();
		}

	}

	@Subscribe
	public void onGoogleApiClientConnectionFailed(OnGoogleApiClientConnectionFailed _event)
	{
		// Shows Play services' own error dialog for a failed API client connection, only while the
		// activity is in front; a null dialog means there is nothing to show.
		if (_event != null)
		{
			// Activity im Foreground?
			if (SlitteApp.isActivityInForground())
			{
				Dialog errorDialog =
						GooglePlayServicesUtil.getErrorDialog(_event.getErrorCode(), SlitteActivity.this, 913);
				if (errorDialog != null)
				{
					errorDialog.show();
				}
			}
		}
	}

	public void checkAccountButtonState(final boolean _locationAccount)
	{
		Logger.enter();
		// Does nothing without a login. The flag is stored in the background task together with
		// the request, so isLocationAccount reports the last requested kind.
		if (LoginManager.getInstance().isLoggedIn() == true)
		{

			TaskExecutor.executeAsynchronous(new Runnable()
			{
				@Override
				public void run()
				{
					m_isLocationAccount = _locationAccount;

					AccountManager.getInstance().getAccountData(m_isLocationAccount);
				}
			});

		}
	}

	public boolean isLocationAccount()
	{
		return m_isLocationAccount;
	}

	@Subscribe
	public void onActionbarLogoChanged(OnActionbarLogoChanged _event)
	{
		// Only the swipe layout has a manager that draws the logo.
		if (m_actionBarManager != null)
			m_actionBarManager.setLogo(getSupportActionBar());
	}

	@Subscribe
	public void onAccountEvent(OnLinkedAccountsEvent _event)
	{
		Logger.enter();

		// Linked accounts changed, so account data is reloaded for the kind last requested.
		checkAccountButtonState(m_isLocationAccount);
	}

	@Override
	protected void onRestart()
	{
		Logger.enter();
		super.onRestart();

		try
		{
			// Registers for the app bus again after a stop; onResume registers as well, and a
			// failure here is only logged.
			EventBus.getInstance().register(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}

		// The navigation manager gets the restart before any session renewal.
		m_navigationManager.getINSTANCE().onRestart();

		// onWentToBackground sets this flag when the app process has left the foreground. Unless
		// the splash screen already fetched data, the session is renewed; both flags are then
		// cleared so this runs once per return.
		if (SlitteApp.isReloadOnForground())
		{
			if (SlitteApp.IsSplashscreenGetSlitteData() == false)
				LoginManager.getInstance().renewSession();

			SlitteApp.setIsSplashscreenGetSlitteData(false);

			SlitteApp.setReloadOnForground(false);
		}
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		super.onPause();

		// Pairs with the registration in onResume.
		EventBus.getNotificationInstance().unregister(this);

		// These flags tell other code that the screen is no longer in front and that the app came
		// from background.
		SlitteApp.setIsActivityInForground(false);
		SlitteApp.setAppFromBackground(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Logger.enter();

		super.onConfigurationChanged(newConfig);

	}

	private void onWentToBackground()
	{
		Logger.enter();

		// Called from onStop. The navigation manager is told first; then the running processes are
		// checked off the UI thread.
		m_navigationManager.getINSTANCE().onBackground();

		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... _params)
			{

				Logger.enter();
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
				if (processes != null)
				{
					final String packageName = getPackageName();
					for (RunningAppProcessInfo app : processes)
					{
						// If this package's process is still IMPORTANCE_FOREGROUND, as when
						// another of its activities is on top, nothing changes; otherwise
						// reloadOnForground is set for onRestart.
						if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
						{
							if (app.processName.equals(packageName))
							{
								Logger.e("App in Foreground");
								return null;
							}
						}
					}
				}
				else
				{
					// A null process list is logged and leaves the reload flag untouched.
					Logger.e("App Killed");
					return null;
				}

				SlitteApp.setReloadOnForground(true);
				SlitteApp.setIsSplashscreenGetSlitteData(false);
				return null;
			}

		});

	}

	@Override
	protected void onStop()
	{
		Logger.enter();
		super.onStop();

		onWentToBackground();

		m_navigationManager.getINSTANCE().onStop();

		// Pairs with connect in onResume.
		SlitteApp.getGoogleApiClient().disconnect();

		EventBus.getInstance().post(new OnUpdateArticleInBasketEvent());

		// Off the UI thread: if this app's process is no longer in the foreground, a stop request
		// goes to the stream service unless background playback is enabled, and the start-audio
		// service is stopped; while the app is still in front nothing is stopped.
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... _params)
			{
				Logger.enter();
				final Intent intent = new Intent(SlitteActivity.this, AudioStreamService.class);
				intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");

				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
				if (processes != null)
				{
					final String packageName = getPackageName();
					for (RunningAppProcessInfo app : processes)
					{
						if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
						{
							if (app.processName.equals(packageName))
							{
								return null;
							}
						}
					}
				}
				else
				{
					// With no process list the stop request is sent only when a stream is playing.
					if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND",
							false) == false)
					{
						if (SlitteApp.isPlayStream())
						{
							startService(intent);
						}
					}
					stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
					return null;
				}

				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false) == false)
				{
					startService(intent);
				}
				stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
				return null;
			}

		});

		// Marks the app as in background and restarts beacon monitoring each time the screen
		// stops.
		SlitteApp.setAppFromBackground(true);

		BeaconHandler.getInstance().restartBeaconMonitoring();

	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		// Cancels the welcome notification before teardown.
		SlitteApp.setAppFromBackground(false);
		final NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(com.Renrivo.android.slitte.manager.NotificationManager.NOTI_WELCOME);

		try
		{
			// Each teardown step sits in its own try block, so one failure does not skip the rest.
			super.onDestroy();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			BaseNavigationManager.getINSTANCE().onDestroy();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Unregisters the two receivers registered in onCreate.
		if (m_slitteBroadcastReceiver != null)
		{
			try
			{
				unregisterReceiver(m_slitteBroadcastReceiver);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		if (m_networkChangeBroadCast != null)
		{
			try
			{
				unregisterReceiver(m_networkChangeBroadCast);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		try
		{
			// Abbrechen aller Threads laut Eventbus
			EventBus.getInstance().post(new OnStopDataTransferEvent());
			EventBus.getInstance().unregister(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}

		// In pro mode 2 the staff is logged out when the screen is destroyed; since that also
		// clears the restart flag, the next onCreate asks for staff login again.
		if (Preferences.getPreference(SlitteApp.getAppContext(), "slitte_pro_int", 0) == 2)
		{
			staffLogout();
		}

		// A playing stream is stopped through its service.
		if (SlitteApp.isPlayStream())
		{
			Intent intent = new Intent(SlitteActivity.this, AudioStreamService.class);
			intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
			startService(intent);
		}

		// Order resources are reset in the background; the tab database is closed and login
		// tracking stopped last.
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				OrderArticleResManager.getInstance().resetResources();
			}
		});

		DBTabsManager.getInstance().close();

		LoginManager.getInstance().stopTracking();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.enter();

		// Results are routed by request code; the web file-chooser branch and the final else
		// exclude each other, so a result for any other code also answers a pending chooser
		// callback with null.
		super.onActivityResult(requestCode, resultCode, data);

		// Bildauswahl fuer den Upload
		if (requestCode == UploadImageCall.INTENT_IMAGE_CHOOSER)
		{

			// The image path is worked out off the UI thread because the copy may read from a
			// provider or the network.
			TaskExecutor.executeAsynchronous(new Runnable()
			{
				@Override
				public void run()
				{
					// Das bild ist in data als uri enthalten

					String path = null;
					try
					{
						// A cancelled pick sends a null path, and a result without a data URI uses
						// the path of cache.jpg in the camera picture folder.
						if (resultCode != RESULT_OK)
						{
							path = null;
						}
						else if (data == null || data.getData() == null)
						{
							path = FileManager.getImagePath(SlitteApp.getAppContext(),
									FileManager.eImageTypes.CameraPicture, "cache.jpg");
						}
						else
						{
							Uri selectedImage = data.getData();
							String[] filePathColumn = { MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME };

							Cursor cursor =
									getContentResolver().query(selectedImage, filePathColumn, null, null, null);
							// URIs from com.android.gallery3d are rewritten to
							// com.google.android.gallery3d, so the check below sends both to the
							// stream copy.
							if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")
									|| selectedImage.toString().startsWith("content://com.google.android.gallery3d"))
							{
								selectedImage =
										Uri.parse(selectedImage.toString().replace("com.android.gallery3d",
												"com.google.android.gallery3d"));
							}

							// Move to first row
							if (cursor != null)
							{
								cursor.moveToFirst();
								int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
								// Those gallery and photo providers give no usable file path, so
								// their stream is copied to cache.png when the cursor has a
								// display name column; other providers give the path in the DATA
								// column.
								if (selectedImage.toString().startsWith("content://com.google.android.gallery3d")
										|| selectedImage
												.toString()
												.startsWith("content://com.google.android.apps.photos.content"))
								{
									int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
									if (nameIndex != -1)
									{
										path =
												copyImageToFile(FileManager.getImagePath(SlitteApp.getAppContext(),
														FileManager.eImageTypes.CameraPicture, "cache.png"),
														selectedImage);
									}
								}
								else
								{
									path = cursor.getString(columnIndex);
								}
								cursor.close();
							}
							else if (selectedImage != null && selectedImage.toString().length() > 0)
							{
								path =
										copyImageToFile(FileManager.getImagePath(SlitteApp.getAppContext(),
												FileManager.eImageTypes.CameraPicture, "cache.png"),
												selectedImage);
							}
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					// Upload options come from the current web page when there is one; the picture
					// is sent even when the path stayed null.
					UploadImageCall.Options options = null;

					Fragment currentFragment = m_navigationManager.getCurrentFragment();
					if (currentFragment != null)
					{
						if (currentFragment instanceof NewURLFragment)
						{
							if (((NewURLFragment) currentFragment).getWebView() != null)
							{
								options = ((NewURLFragment) currentFragment).getWebView().getImageOptions();
							}
						}
					}

					new SlitteDataConnector().sendTakenPicture(path, options);
				}
			});
		}
		else if (requestCode == ShowInternalURL.INTERNAL_URL_CLOSE_RESULT)
		{
			// The result string of the closed internal page is handed to the current web page's
			// view.
			if (data != null)
			{
				String strResultObject = data.getExtras().getString("BUNDLE_RESULT_OBJECT");

				Fragment currentFragment = m_navigationManager.getCurrentFragment();
				if (currentFragment != null)
				{
					if (currentFragment instanceof NewURLFragment)
					{
						if (((NewURLFragment) currentFragment).getWebView() != null)
						{
							((NewURLFragment) currentFragment).getWebView().closeInternalFired(strResultObject);
						}
					}
				}
			}

		}

		// Dateiauswahl des WebViews
		if (requestCode == ChaynsWebView.FILECHOOSER_RESULTCODE)
		{
			// The chooser callback is answered once and cleared; a cancelled pick answers null,
			// and a result with no intent falls back to the camera URI stored from
			// OnFileChooserEvent.
			if (m_uploadMessage != null)
			{
				Uri result = data == null ? m_uploadImageUri : data.getData();
				if (resultCode != RESULT_OK)
				{
					result = null;
					m_uploadMessage.onReceiveValue(result);
				}
				else
				{
					m_uploadMessage.onReceiveValue(result);
				}
				m_uploadMessage = null;
			}
		}
		else
		{

			// A result for any other request still answers a pending chooser callback with null,
			// so the page is not left waiting.
			if (m_uploadMessage != null)
			{
				m_uploadMessage.onReceiveValue(null);
				m_uploadMessage = null;
			}

			// Beacons are updated after the Bluetooth request once Bluetooth really is on.
			if (requestCode == INTENT_BLUETOOTH_ACTIVATED && SlitteApp.isBluetoothOn() == true)
			{
				BeaconHandler.getInstance().updateBeacons();
			}

			if (requestCode == ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE)
			{
				// after onResume, when the web view listens again
				m_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						EventBus.getInstance().post(new OnBluetoothEnabledCallback());
					}
				});
			}

			// In pro mode a scanned QR code names an account: a code with a positive TAN is
			// accepted directly, otherwise its timestamp must fall in the window checked below.
			// Outside pro mode the result goes to the navigation manager.
			if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE)
			{
				if (SlitteApp.isSlittePro())
				{
					if (data != null)
					{
						if (data.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT) == true)
						{
							final QRCodeValueGenerator generator = new QRCodeValueGenerator();
							if (generator.decodeForAccount(data.getExtras().getString(
									CameraActivity.INTENT_QR_CODE_RESULT)) == QRCodeValueGenerator.DESERILAZIONSTATE.OK)
							{

								// Fetches the server UTC time in the background; the decision is
								// made on the main thread in onPostExecute.
								TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>()
								{
									@Override
									protected Long doInBackground(String... params)
									{
										return TimeManager.getInstance().getUTCTime();
									}

									@Override
									protected void onPostExecute(Long _value)
									{
										long currentTimestamp = _value;

										if (generator.Tan > 0)
										{
											TaskExecutor.executeAsynchronous(new Runnable()
											{

												@Override
												public void run()
												{
													// checkIntentAndInitNewCard waits on the person
													// lookup, so it runs through TaskExecutor.
													checkIntentAndInitNewCard(generator.PersonID, generator.Tan);
												}
											});
										}
										else
										{
											// Accepted when current time minus the code's
											// timestamp lies between -1800 and 900 in the units
											// TimeManager returns: a difference of 600 passes,
											// 1000 asks for a new code.
											if (currentTimestamp - generator.Timestamp >= -1800
													&& currentTimestamp - generator.Timestamp <= 900)
											{
												TaskExecutor.executeAsynchronous(new Runnable()
												{
													@Override
													public void run()
													{
														checkIntentAndInitNewCard(generator.PersonID);
													}
												});
											}
											else
											{
												Toast.makeText(SlitteActivity.this, "Bitte QR-Code erneuern",
														Toast.LENGTH_LONG).show();
											}
										}
									}
								}, "");
							}
							else
							{
								// Codes that fail to decode show an invalid-code toast.
								Toast.makeText(this, "QR Code ung\u00fcltig", Toast.LENGTH_LONG).show();
							}
						}

					}
				}
				else
				{
					m_navigationManager.getINSTANCE().onActivityResult(data);
				}
			}
		}
	}

	private String copyImageToFile(String _strFilePath, Uri _uri)
	{
		// Copies the content at _uri into the file at _strFilePath and returns its absolute path,
		// or null when opening, reading or writing fails. Gallery and photo provider URIs open
		// through the content resolver, others through java.net.URL; an existing file is
		// overwritten and both streams are closed in finally.
		File file = new File(_strFilePath);
		// create a new file, specify the path, and the filename
		// which we want to save the file as.

		InputStream is = null;
		OutputStream os = null;
		try
		{
			// get your file from the internet
			if (_uri.toString().startsWith("content://com.google.android.gallery3d")
					|| _uri.toString().startsWith("content://com.google.android.apps.photos.content"))
			{
				is = getContentResolver().openInputStream(_uri);
			}
			else
			{
				is = new URL(_uri.toString()).openStream();
			}

			// create your filoutputstream
			os = new FileOutputStream(file);

			// Copies in 1 KB chunks until read returns -1.
			byte[] buffer = new byte[1024];
			int len = 0;

			while ((len = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, len);
			}
			return file.getAbsolutePath();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (os != null)
					os.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			try
			{
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Logger.enter();
		Logger.e("OnSaveInstanceState");
		// Stores the mode as an ordinal so onCreate can restore it after the process is recreated.
		outState.putInt(BUNDLE_INSTANCE_STATE_USERMODE, m_userMode.ordinal());
		super.onSaveInstanceState(outState);
	}

	private void prepareProductSettings()
	{
		Logger.enter();
		// Called each time the options menu is built: on product devices it selects the ticker
		// tab, and when there is none it arms the 30 s screenshot fallback guarded by the same
		// counter as scheduleUpdate.
		if (SlitteApp.isProductDevice())
		{
			boolean bFound = BaseNavigationManager.getINSTANCE().selectTickerTapp();
			// Wenn der Ticker noch nicht existiert, werden in 30 Sekunden Screenshots erzeugt
			if (bFound == false)
			{
				m_handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (m_takeASelfieEventFired < 2)
						{
							m_takeASelfieEventFired = 3;
							takeScreenshots();
						}

					}
				}, 30000);

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu _menu)
	{
		Logger.enter();

		prepareProductSettings();

		getMenuInflater().inflate(R.menu.menu_main, _menu);

		// Item handles are kept in fields; handlers elsewhere that touch them check for null since
		// they may run before this.
		m_miOrderBasket = _menu.findItem(R.id.menu_item_order_basket);
		m_miWebButton = _menu.findItem(R.id.menu_item_web_button);

		m_miProMoney = _menu.findItem(R.id.menu_slitte_pro_money_text);
		m_miRemoveCard = _menu.findItem(R.id.menu_item_slittepro_removecard);
		m_miBookings = _menu.findItem(R.id.menu_item_slittepro_bookings);
		m_miPlayStream = _menu.findItem(R.id.menu_slitte_play_audio);
		m_miUnchardCard = _menu.findItem(R.id.menu_item_slittepro_uncharge_card);
		m_miAccountMoney = _menu.findItem(R.id.menu_slitte_account);
		MenuItem miProModusLogout = _menu.findItem(R.id.menu_item_promodus_logout);
		m_miFBName = _menu.findItem(R.id.menu_slitte_fb_name);
		m_miQRCode = _menu.findItem(R.id.menu_slitte_qrcode_take_picture);

		m_miCreateShortcut = _menu.findItem(R.id.menu_item_create_shortcut);

		// These items start hidden; the checks below and later events show them.
		m_miAccountMoney.setVisible(false);
		m_miOrderBasket.setVisible(false);
		m_miPlayStream.setVisible(false);
		m_miWebButton.setVisible(false);
		m_miFBName.setVisible(false);

		// A stored title, set when Service mode was chosen, shows the account-name item.
		if (m_fbMenuItemValue != null)
		{
			m_miFBName.setVisible(true);
			m_miFBName.setTitle(m_fbMenuItemValue);
		}

		if (m_userMode == eUserModes.Admin)
		{
			m_miFBName.setVisible(true);
			m_miFBName.setIcon(R.drawable.admin_icon);
		}

		// The shortcut item is offered only in User mode.
		m_miCreateShortcut.setVisible(m_userMode == eUserModes.User);
		// From Honeycomb on, custom action views replace the plain items, and each view's click is
		// routed back through onOptionsItemSelected with the matching item so both paths behave
		// alike.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Webbutton
			View vWebButton =
					LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.item_menu_webbutton, null);

			vWebButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onOptionsItemSelected(m_miWebButton);
				}
			});

			m_miWebButton.setActionView(vWebButton);

			// Account
			View vAccountMoney =
					LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.item_menu_accountmoney, null);

			vAccountMoney.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onOptionsItemSelected(m_miAccountMoney);
				}
			});

			m_miAccountMoney.setActionView(vAccountMoney);

			// Stream
			View vPlayStream = LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.item_menu_playstream, null);

			vPlayStream.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onOptionsItemSelected(m_miPlayStream);
				}
			});

			m_miPlayStream.setActionView(vPlayStream);

			// Basket
			View vBasket = LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.actionbar_item_basket, null);
			vBasket.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onOptionsItemSelected(m_miOrderBasket);
				}
			});

			// Returning true consumes the touch, so this listener drives the basket and runs for
			// each touch event; the basket show mode check in onOptionsItemSelected keeps repeat
			// calls from opening the order screen again.
			vBasket.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					Logger.e("Basket click!OnTouch");

					onOptionsItemSelected(m_miOrderBasket);

					return true;
				}
			});

			m_miOrderBasket.setActionView(vBasket);
		}

		// Wenn Stream URL angegeben wurde, oder wenn Audio Service eine StreamURL gesetzt hat ist der Button zu sehen!
		if ((((SlitteApp.getSettings() != null && TextUtils.isEmpty(SlitteApp.getSettings().getStreamURL()) == false) || Preferences
				.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", (String) null) != null) && SlitteApp
				.isSlittePro() == false))
		{
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
			m_miPlayStream.setVisible(true);

		}

		// The staff logout item exists only in pro mode 2.
		if (Preferences.getPreference(SlitteApp.getAppContext(), "slitte_pro_int", 0) == 2)
		{
			miProModusLogout.setVisible(true);
		}
		else
		{
			miProModusLogout.setVisible(false);
		}

		// checkAudioButtonState may hide the button again, for example when wifi-only playback is
		// set and wifi is off.
		checkAudioButtonState();

		// Shows the stop icon while a stream plays and the play icon otherwise, hiding the wait
		// cursor in both cases.
		if (SlitteApp.isPlayStream())
		{
			if (m_miPlayStream.getActionView() != null)
			{
				Logger.e("PlayStream Button!");
				ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_stop_stream));
				icon.setVisibility(View.VISIBLE);

				ProgressBar waitcursor = (ProgressBar) m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
				waitcursor.setVisibility(View.GONE);

				m_miPlayStream.getActionView().invalidate();
			}
			else
			{

				Logger.e("PlayStream Button!No Custom View");
				m_miPlayStream.setIcon(R.drawable.ic_action_stop_stream);
			}

		}
		else
		{
			if (m_miPlayStream.getActionView() != null)
			{
				Logger.e("PlayStream Button!");
				ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_stream));
				icon.setVisibility(View.VISIBLE);

				ProgressBar waitcursor = (ProgressBar) m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
				waitcursor.setVisibility(View.GONE);

				m_miPlayStream.getActionView().invalidate();
			}
			else
			{
				Logger.e("PlayStream Button!No Custom View");
				m_miPlayStream.setIcon(R.drawable.ic_action_play_stream);
			}
		}

		// Pro mode refreshes the card items, the remove-card item and shows the QR scan item.
		if (SlitteApp.isSlittePro() == true)
		{
			onProCard(null);
			onCheckKioskModeAccount(null);

			m_miQRCode.setVisible(true);
		}

		// The basket count is applied to the freshly built item.
		onUpdateArticleInBasket();

		return super.onCreateOptionsMenu(_menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();

		Logger.e("Item ID: " + item.getItemId());
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (!m_DrawerToggle.onOptionsItemSelected(item))
		{
			// Handle your other action bar items...
			if (item.getItemId() == R.id.menu_item_order_basket)
			{
				// The basket item is disabled for 1.5 s, and the basket show mode flag keeps a
				// second order screen from opening while one is shown.
				m_miOrderBasket.setEnabled(false);
				m_handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						m_miOrderBasket.setEnabled(true);
					}
				}, 1500l);

				if (OrderArticleResManager.getInstance().getBasketShowMode() != true)
				{
					OrderArticleResManager.getInstance().setBasketShowMode(true);

					Intent intent = new Intent(this, OrderSaleActivity.class);
					intent.putExtra("INTENT_EXTRA_ARTICLEGROUP_DATA", 0);
					startActivityForResult(intent, 1);
				}
			}
			else if (item.getItemId() == R.id.menu_slitte_play_audio)
			{
				// Starting a stream swaps the play icon for the wait cursor;
				// onAudioStreamStatusChange puts an icon back once the service reports.
				if (SlitteApp.isPlayStream() == false)
				{
					if (m_miPlayStream.getActionView() != null)
					{
						Logger.e("PlayStream Button!");
						ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
						icon.setVisibility(View.GONE);

						ProgressBar waitcursor = (ProgressBar) m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
						waitcursor.setVisibility(View.VISIBLE);
					}
				}

				handleAudioStream();
			}
			else if (item.getItemId() == R.id.menu_item_web_button)
			{
				// Runs the JS method stored for the web button of the current page.
				ActionBarWebButtonManager.getInstance()
						.getItem(m_navigationManager.getINSTANCE().getCurrentPosition()).loadJSMethod();
			}
			else if (item.getItemId() == R.id.menu_item_slittepro_removecard)
			{
				// Removes the card and hides the card items.
				PayBitSystemConnector.getInstance().slitteProRemoveCard();
				m_miProMoney.setVisible(false);
				m_miRemoveCard.setVisible(false);
				m_miBookings.setVisible(false);
				m_miUnchardCard.setVisible(false);
			}
			else if (item.getItemId() == R.id.menu_item_slittepro_uncharge_card)
			{
				AccountManager.getInstance().showUnloadDialog(this);
			}
			else if (item.getItemId() == R.id.menu_slitte_pro_money_text)
			{
				// Zeigt OpenCardBookingsActivity
				Intent intent = new Intent(this, OpenCardBookingsActivity.class);
				startActivity(intent);
			}
			else if (item.getItemId() == R.id.menu_item_slittepro_bookings)
			{
				// Zeigt OpenCardBookingsActivity
				Intent intent = new Intent(this, OpenCardBookingsActivity.class);
				startActivity(intent);
			}
			else if (item.getItemId() == R.id.menu_item_promodus_logout)
			{
				// Staff switch: logs the current staff out and opens the login dialog at once.
				staffLogout();
				staffLogin();
			}

			else if (item.getItemId() == R.id.menu_slitte_qrcode_take_picture)
			{
				// Open Camera Activity to take a Picture
				Intent intent = new Intent(this, CameraActivity.class);
				// The result is handled in onActivityResult under REQUEST_IMAGE_CAPTURE.
				startActivityForResult(intent, CameraActivity.REQUEST_IMAGE_CAPTURE);
			}
			else if (item.getItemId() == R.id.menu_item_create_shortcut)
			{
				// Shortcut creation is left to the navigation manager.
				m_navigationManager.createShortcut();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> _parent, View _view, final int _iPosition, long _lId)
	{
		Logger.enter();

		// Position korrigiert durch Header View.
		if (_iPosition >= m_lvLeftMenu.getHeaderViewsCount()
				&& _iPosition < _parent.getCount() - m_lvLeftMenu.getFooterViewsCount())
		{

			// Header and footer rows are excluded; adapter indexes are the row position minus the
			// header count, so with one header row, row 4 is adapter item 3.
			m_DrawerLayout.closeDrawers();

			// SubTapps open their own activity, exclusive or web; ordinary tabs are selected in
			// the page area 300 ms later.
			if (m_tlaListedTabs.getItem(_iPosition - m_lvLeftMenu.getHeaderViewsCount()) instanceof SubTapp)
			{
				if (m_tlaListedTabs.getItem(_iPosition - m_lvLeftMenu.getHeaderViewsCount()).isExclusiveView())
				{
					Intent intent = new Intent(this, ExclusiveActivity.class);
					intent.putExtra("INTENT_EXTRA_TAPP",
							m_tlaListedTabs.getItem(_iPosition - m_lvLeftMenu.getHeaderViewsCount()));
					startActivity(intent);

				}
				else
				{
					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("INTENT_EXTRA_TAPP",
							m_tlaListedTabs.getItem(_iPosition - m_lvLeftMenu.getHeaderViewsCount()));
					startActivity(intent);
				}
			}
			else
			{

				if (m_tlaListedTabs.getItem(_iPosition - m_lvLeftMenu.getHeaderViewsCount()).isExclusiveView())
				{
					Intent intent = new Intent(this, ExclusiveActivity.class);
					intent.putExtra("INTENT_EXTRA_TAPP",
							m_tlaListedTabs.getItem(_iPosition - m_lvLeftMenu.getHeaderViewsCount()));
					startActivity(intent);
				}
				else
				{
					// Runs after the drawer close started above. Page index is the adapter index
					// minus the exclusive-view and SubTapp items before it, since those are not
					// pages: adapter item 3 with one SubTapp among items 0 to 2 becomes page 2,
					// and a negative result is clamped to 0.
					m_handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// Diese Position beachtet dabei auch die vorher liegenden SubTapps und
							// ExclusiveViews
							int currentPosition = _iPosition - m_lvLeftMenu.getHeaderViewsCount();
							for (int i = 0; i < _iPosition; i++)
							{
								if (m_tlaListedTabs.getItem(i).isExclusiveView())
								{
									currentPosition--;
								}
								else if (m_tlaListedTabs.getItem(i) instanceof SubTapp)
								{
									currentPosition--;
								}
							}

							BaseNavigationManager.getINSTANCE().selectTapp(currentPosition < 0 ? 0 : currentPosition);
							m_tlaListedTabs.selectListItemAndMarkIt(_iPosition - m_lvLeftMenu.getHeaderViewsCount(),
									true);
						}
					}, 300);

				}
			}
		}
	}

	@Subscribe
	public void selectAlbumEvent(OnSelectAlbumEvent _event)
	{
		Logger.enter();

		// A purely numeric album string is treated as a database id, anything else as an album
		// name; nothing opens when no album matches.
		final String strAlbum = _event.getSelectedAlbum();

		Intent showAlbumIntent = new Intent(SlitteActivity.this, PhotoAlbumImagesActivity.class);
		Album album;
		if (strAlbum.matches("\\d+"))
		{
			album = DBAlbumsManager.getInstance().getAlbum(Long.parseLong(strAlbum));
		}
		else
		{
			album = DBAlbumsManager.getInstance().getAlbum(strAlbum);
		}
		if (album != null)
		{
			showAlbumIntent.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
			startActivity(showAlbumIntent);
		}

	}

	@Subscribe
	public void onSelectTabEvent(final OnSelectTapEvent _event)
	{
		Logger.enter();

		final String strTab = _event.getSelectedTabString();

		int iIndex = 0;
		boolean bIsIndex = false;

		// When not selecting by tapp id, a string that parses as an int is a list index, so 2
		// picks the third item; other text is treated as a name.
		if (_event.isSelectByTappID() == false)
		{
			try
			{
				iIndex = Integer.parseInt(strTab);
				bIsIndex = true;
			}
			catch (NumberFormatException ex)
			{

			}
		}

		if (bIsIndex)
		{

			// An index pointing at an exclusive view opens it; otherwise the navigation manager
			// selects the page at that index.
			if (m_tlaListedTabs != null && m_tlaListedTabs.getCount() > iIndex
					&& m_navigationManager.startExclusiveView(SlitteActivity.this, m_tlaListedTabs.getItem(iIndex)) == true)
			{
				// alles OK ...
			}
			else
			{
				BaseNavigationManager.getINSTANCE().selectTapp(iIndex);
			}

			// Drawer changes run on the UI thread because bus events can arrive from background
			// threads.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (_event != null && _event.isForceClose() == true)
					{
						m_DrawerLayout.closeDrawers();
					}
				}
			});
		}
		else if (strTab.equalsIgnoreCase("einstellungen"))
		{
			// The literal einstellungen opens the settings screen.
			Intent intent = new Intent(this, SlittePreferenceActivity.class);
			startActivity(intent);
		}
		else
		{
			int index = -1;

			boolean foundSpecialView = false;
			// Name or id search: SubTapp and exclusive-view items matching by tapp id, name or
			// text open their own screen, and the scan goes on past the first match.
			if (m_tlaListedTabs != null && m_tlaListedTabs.getCount() > 0)
			{
				for (int i = 0; i < m_tlaListedTabs.getCount(); i++)
				{
					// Wenn TappID, Tapp.getName() oder Tab.getText() passen, dann...
					if (m_tlaListedTabs.getItem(i) instanceof SubTapp)
					{
						if (m_tlaListedTabs.getItem(i).getTappID() == _event.getTappID()
								|| (m_tlaListedTabs.getItem(i).getName() != null && m_tlaListedTabs.getItem(i).getName().equalsIgnoreCase(strTab))
								|| m_tlaListedTabs.getItem(i).getText().equalsIgnoreCase(strTab))
						{
							foundSpecialView = true;

							if (m_tlaListedTabs.getItem(i).isExclusiveView())
							{
								m_navigationManager.startExclusiveView(SlitteActivity.this, m_tlaListedTabs.getItem(i));
							}
							else
							{
								Intent intent = new Intent(this, WebActivity.class);
								intent.putExtra("INTENT_EXTRA_TAPP", m_tlaListedTabs.getItem(i));
								startActivity(intent);
							}
						}
					}
					// Wenn kein SubTapp dann prüfen ob ExclusiveView
					else if (m_tlaListedTabs.getItem(i).isExclusiveView())
					{
						if (m_tlaListedTabs.getItem(i).getTappID() == _event.getTappID()
								|| (m_tlaListedTabs.getItem(i).getName() != null && m_tlaListedTabs.getItem(i).getName().equalsIgnoreCase(strTab))
								|| m_tlaListedTabs.getItem(i).getText().equalsIgnoreCase(strTab))
						{
							foundSpecialView = m_navigationManager.startExclusiveView(SlitteActivity.this, m_tlaListedTabs.getItem(i));
						}
					}
				}
			}

			// Ordinary tabs go to the navigation manager, which returns the selected index or -1;
			// only an index of 0 or more is marked in the drawer.
			if (foundSpecialView == false)
			{
				index = BaseNavigationManager.getINSTANCE().selectTapp(strTab, _event.getTappID(), _event.getUrlParams());
			}

			final int fIndex = index;

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (_event != null && _event.isForceClose() == true)
						{
							m_DrawerLayout.closeDrawers();
						}

						if (fIndex > -1)
							m_tlaListedTabs.selectListItemAndMarkIt(fIndex, false);
					}
					catch (Exception ex)
					{
					}
				}
			});

		}

	}

	@Override
	public void onBackPressed()
	{
		Logger.enter();

		// An open drawer is closed first; otherwise the navigation manager may consume the back
		// press, and only when it does not does exit() run.
		if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(Gravity.LEFT) == true)
		{
			m_DrawerLayout.closeDrawers();
		}
		else
		{
			if (BaseNavigationManager.getINSTANCE().onBackPressed() == false)
			{
				exit();
			}
		}
	}

	private void exit()
	{
		Logger.enter();

		// Double-back exit: the first press shows a toast and opens a 500 ms window; a second
		// press inside it stops data transfers and the stream and moves the task to the back
		// instead of finishing the activity.
		if (m_toast == null)
		{
			m_toast = Toast.makeText(SlitteActivity.this, R.string.exit_toast_text, Toast.LENGTH_SHORT);
		}

		if (m_bHasClickedBack)
		{
			m_toast.cancel();
			EventBus.getInstance().post(new OnStopDataTransferEvent());
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_KILLED_APP_TEST", true);
			moveTaskToBack(true);
			SlitteApp.setAppFromBackground(true);
			if (SlitteApp.isPlayStream())
			{
				Intent intent = new Intent(SlitteActivity.this, AudioStreamService.class);
				intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
				intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
				startService(intent);
			}
		}
		else
		{
			m_toast.show();
			m_bHasClickedBack = true;
			m_handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Logger.enter();

					m_bHasClickedBack = false;
				}
			}, 500);
		}
	}

	@Subscribe
	public void onCheckedInEvent(OnCheckedInEvent _event)
	{
		// The check-in time is stored for checkPlacesCheckinVisibilty, which hides the check-in
		// offer until the next 6 o'clock mark.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP",
				System.currentTimeMillis());

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this,
						SlitteApp.getAppContext().getString(R.string.checkin_succeed), Style.CONFIRM);
			}
		});

		// Hides the check-in menu entry after a successful check-in.
		EventBus.getInstance().post(new OnShowCheckinItem(false));

		if (SlitteApp.getSettings() != null)
		{
			// For locations that accept the card, the check-in is also sent to the server; status
			// 8 with a message shows that message, and account data is reloaded in either case.
			if (SlitteApp.getSettings().getAcceptsTobitCard() == 1)
			{
				// Amount Available erneut auslesen
				TaskExecutor.executeAsynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						final ResponseStatus result = new SlitteDataConnector().checkInUser();
						if (result != null && result.getStatusCode() == 8)
						{
							if (result.getStatusMessage() != null && TextUtils.isEmpty(result.getStatusMessage()) == false)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										DialogManager.showOkDialog(SlitteActivity.this, result.getStatusMessage(), null,
												true);
									}
								});
							}
						}
						AccountManager.getInstance().getAccountData(false);
					}
				});
			}
		}

	}

	@Subscribe
	public void onShowNotification(OnShowNotificationEvent _event)
	{
		Logger.enter();

		final String message = _event.getMessage();

		// Croutons need the UI thread and this activity as host.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, message);
			}
		});
	}

	@Subscribe
	public void onProCard(OnProCardEvent _event)
	{
		Logger.enter();
		// Pro mode only; the work runs on the UI thread and stops early while the menu is not
		// built yet.
		if (SlitteApp.isSlittePro())
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_miProMoney == null || m_miRemoveCard == null || m_miBookings == null
							|| m_miUnchardCard == null)
						return;

					// A card read while the staff login dialog is open counts as a staff login:
					// the dialog closes, the server is asked whether the person is staff, and a no
					// shows a notice whose OK reopens the login. The card data is then removed and
					// the card items hidden.
					if (m_dlgProModus != null)
					{
						// bereits ein Transponder vorhanden
						if (SlitteApp.getPersonData() != null)
						{
							SlitteDataConnector sdc = new SlitteDataConnector();

							if (m_dlgProModus != null)
								try
								{
									m_dlgProModus.dismiss();
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							m_dlgProModus = null;

							sdc.isUserStaff(SlitteApp.getPersonData().getPersonId(),
									new IValueCallback<Boolean>()
									{
										@Override
										public void callback(Boolean _result)
										{
											if (_result == false)
											{
												DialogManager.showOkDialog(SlitteActivity.this,
														SlitteApp.getAppContext()
																.getString(R.string.slitte_pro_login_nostaff),
														new View.OnClickListener()
														{
															@Override
															public void onClick(View view)
															{
																staffLogin();
															}
														}, false);
											}
										}
									});

							// Transponderdaten entfernen
							PayBitSystemConnector.getInstance().slitteProRemoveCard();

							if (m_miProMoney != null)
								m_miProMoney.setVisible(false);
							if (m_miRemoveCard != null)
								m_miRemoveCard.setVisible(false);
							if (m_miUnchardCard != null)
								m_miUnchardCard.setVisible(false);
						}
					}
					else
					{
						// bereits ein Transponder vorhanden
						if (SlitteApp.getPersonData() != null)
						{
							// Otherwise the balance is shown from cents, so 1250 becomes 12.50
							// with the locale's decimal separator and a euro sign, and bookings
							// become available.
							if (m_miProMoney != null)
							{
								m_miProMoney.setTitle(String.format("%1.2f", (float) SlitteApp.getPersonData()
										.getAmountAvailable() / 100f) + " \u20ac");
								m_miProMoney.setVisible(true);
							}

							onCheckKioskModeAccount(null);

							if (m_miBookings != null)
							{
								m_miBookings.setVisible(true);
							}

							// Wenn AccountBalance > 0 ist, wird der Menupunkt 'Karte entladen' angezeigt, ansonsten nicht
							if (SlitteApp.getPersonData().getAccountBalance() > 0)
							{
								if (m_miUnchardCard != null)
								{
									// The kiosk discharge preference defaults to true, so the item
									// shows for a positive balance unless it was turned off.
									if (Preferences.getPreference(SlitteApp.getAppContext(),
											"PREFERENCES_KIOSK_MODE_DISCHARGE_CARD_ACTIVE", true))
									{
										m_miUnchardCard.setVisible(true);
									}
								}
							}
							else
							{
								if (m_miUnchardCard != null)
								{
									m_miUnchardCard.setVisible(false);
								}
							}
						}
						else
						{
							// With no card all card items are hidden.
							if (m_miProMoney != null)
								m_miProMoney.setVisible(false);
							if (m_miRemoveCard != null)
								m_miRemoveCard.setVisible(false);
							if (m_miUnchardCard != null)
								m_miUnchardCard.setVisible(false);
							if (m_miBookings != null)
								m_miBookings.setVisible(false);
						}
					}
				}

			});

		}
	}

	private void usePush()
	{
		Logger.enter();
		// Registers for push from Froyo on unless the stored status is DONE or NO_PUSH;
		// onSlitteDataDownloadComplete stores DONE or TRY_AGAIN, so a failed registration is
		// retried on the next creation.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
		{

			eC2DMRegStati eC2DMRegStatus =
					StaticMethods.getC2DMStatusFromPrefs(SlitteApp.getAppContext(), eC2DMRegStati.FIRST_START);
			Logger.d("Push Status: " + eC2DMRegStatus.name());
			if (!(eC2DMRegStatus == eC2DMRegStati.DONE || eC2DMRegStatus == eC2DMRegStati.NO_PUSH))
			{
				C2DMessaging.registerDeviceForC2DM(SlitteApp.getAppContext(), "YOUR_PUSH_SENDER_ID",
						PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext()));
			}
		}
	}

	@Subscribe
	public void onSubTappChangedEvent(OnSubTappChanged _event)
	{
		// A SubTapp change refreshes the tab list through the same path as other tab changes.
		onTabsChangedEvent(new OnTabsChangedEvent(true));
	}

	@Subscribe
	public void onTabsChangedEvent(final OnTabsChangedEvent _event)
	{
		Logger.enter();

		// Rebuilds the tab list in the background and returns null when nothing changed, so the UI
		// part does real work only for changes.
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, ArrayList<Tab>>()
		{

			@Override
			protected ArrayList<Tab> doInBackground(Void... _params)
			{
				SubTappManager.getINSTANCE().checkSubTapps();
				AppCacheManager.getINSTANCE().checkCache();

				// Tabs come from the database filtered by UAC groups, and the current SubTapps are
				// appended.
				HashMap<String, Tab> hmAllTabsFromRes = getPreparedTabs(true);

				ArrayList<Tab> alAllTabs = new ArrayList<Tab>();

				alAllTabs.addAll(hmAllTabsFromRes.values());

				if (alAllTabs.size() == 0)
				{
					alAllTabs = null;
				}
				else
				{
					ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE().getSubTapps();

					if (subTapps != null && subTapps.size() > 0)
					{
						alAllTabs.addAll(subTapps);
					}

					boolean tappChange = false;

					ArrayList<Tab> oldTabs = null;

					// A listed SubTapp that no longer exists counts as a change; the remaining
					// items form the old list for the navigation manager's comparison.
					if (m_tlaListedTabs != null && m_tlaListedTabs.getCount() > 0)
					{
						oldTabs = new ArrayList<Tab>();
						for (int i = 0; i < m_tlaListedTabs.getCount(); i++)
						{
							boolean found = true;
							if (m_tlaListedTabs.getItem(i) instanceof SubTapp)
							{
								found = false;
								for (int y = 0; y < subTapps.size(); y++)
								{
									if (m_tlaListedTabs.getItem(i).getTappID() == subTapps.get(y).getTappID())
									{
										found = true;
									}
								}
							}

							if (found)
							{
								oldTabs.add(m_tlaListedTabs.getItem(i));
							}
							else
							{
								tappChange = true;
							}

						}
					}

					if (tappChange == false)
					{
						tappChange = m_navigationManager.checkIfUpdateNeeded(alAllTabs, oldTabs);
					}

					// A changed list is sorted before use; an unchanged one returns null.
					if (tappChange)
					{
						BaseNavigationManager.sortTapps(alAllTabs);
					}
					else
					{
						alAllTabs = null;
					}
				}

				return alAllTabs;

			}

			@Override
			protected void onPostExecute(ArrayList<Tab> tabs)
			{
				if (tabs == null || tabs.size() == 0)
				{
					hideProgressBar(); // nothing changed: end the wait the mode toggles show
					return;
				}

				// aktuellen TAB als String holen
				Tab currentTab = m_navigationManager.getCurrentTapp();
				// The current tab's name is kept so the same tab can be selected after the swap;
				// with no current tab, 0 selects the first item by index.
				String strTabName;
				if (currentTab != null)
				{
					strTabName = currentTab.getName();
				}
				else
				{
					strTabName = "0";
				}

				m_tlaListedTabs.clear();

				// ArrayAdapter.addAll exists from Honeycomb on; older versions add items one by
				// one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					m_tlaListedTabs.addAll(tabs);
				}
				else
				{
					for (Tab tab : tabs)
						m_tlaListedTabs.add(tab);
				}

				m_tlaListedTabs.notifyDataSetChanged();

				// Drawer-only change: the pages stay, and the item with the old name is marked
				// again.
				if (_event != null && _event.isOnlyLeftMenuChange() == true)
				{

					for (int i = 0; i < m_tlaListedTabs.getCount(); i++)
					{
						if (m_tlaListedTabs.getItem(i).getName() != null
								&& m_tlaListedTabs.getItem(i).getName().equalsIgnoreCase(strTabName))
						{
							m_tlaListedTabs.selectListItemAndMarkIt(i, true);
							return;
						}
					}
				}
				else
				{

					// Otherwise the pages are rebuilt, and 200 ms later the progress bar is
					// hidden, the old tab selected again, the drawer optionally opened after
					// another 300 ms, and the admin-change flag cleared.
					m_navigationManager.update(tabs);

					final String fTabName = strTabName;

					m_handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							hideProgressBar();
							onSelectTabEvent(new OnSelectTapEvent(fTabName, null, _event != null && _event.forceCloseDrawer()));

							if (_event != null && _event.forceShowDrawer() == true)
							{
								m_DrawerLayout.postDelayed(new Runnable()
								{

									@Override
									public void run()
									{
										m_DrawerLayout.openDrawer(Gravity.LEFT);
									}
								}, 300);

							}

							m_isChangeAdminMode = false;
						}
					}, 200);

					// In pro mode 2 with no staff dialog open, the restart flag lets the next
					// onCreate skip the staff login once.
					if (SlitteApp.isSlitteProInt() == 2)
					{
						if (m_dlgProModusOk == null && m_dlgProModus == null)
						{
							Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_RESTART",
									true);
						}

					}
				}
			}
		});

	}

	@Subscribe
	public void onSlitteDataDownloadComplete(OnUpdateCompleteEvent _event)
	{
		Logger.enter();

		// A download can change the stream URL and login state, so the play button and drawer
		// header are refreshed.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				checkAudioButtonState();
			}
		});

		setLeftMenuHeader();

		if (SlitteApp.getSettings() != null)
		{
			// Same prepaid rule as in onCreate, applied with the new settings.
			if (SlitteApp.getSettings().isPrePaid() && !SlitteApp.isSlittePro())
			{
				Preferences.setPreference(SlitteApp.getAppContext(), "net_payment_activated", true);
				Preferences.setPreference(SlitteApp.getAppContext(), "first_order", false);
			}
		}

		// Push registration status: success for All or PushRegistration stores DONE, failure
		// TRY_AGAIN, which usePush reads.
		switch (_event.getDataType())
		{
		case All:
		case PushRegistration:
			if (_event.isSuccess())
			{
				StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), eC2DMRegStati.DONE);
			}
			else
			{
				StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), eC2DMRegStati.C2DM_REG_TRY_AGAIN);
			}
			break;
		default:
			break;
		}

		EventBus.getInstance().post(new OnShowCheckinItem(true));

		// The check-in offer follows 200 ms later, and only while the screen is in front.
		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (SlitteApp.isActivityInForground())
				{
					showCheckinDialog();
				}
			}
		}, 200);
	}

	@Subscribe
	public void onRemoveCard(OnRemoveCardEvent _event)
	{
		// Hides the card items on the UI thread; it expects the menu to be built.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();

				m_miProMoney.setVisible(false);
				m_miRemoveCard.setVisible(false);
				m_miBookings.setVisible(false);
				m_miUnchardCard.setVisible(false);
			}
		});

	}

	private void showCheckinDialog()
	{
		Logger.enter();

		if (SlitteApp.getSettings() != null)
		{
			if (SlitteApp.getSettings().getAcceptsTobitCard() == 1)
			{
				// The offer shows at most once between 6 o'clock marks: tNow becomes 6 o'clock
				// today with minutes and seconds kept, and the last show must lie before it. At
				// 10:15 that mark is 06:15, so a show at 05:30 allows another while one at 07:00
				// waits for tomorrow.
				long lTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0l);
				Time tStamp = new Time();
				tStamp.set(lTimeStamp);
				Time tNow = new Time();
				tNow.set(System.currentTimeMillis());

				tNow.hour = 6;

				tNow.normalize(true);

				// It also needs User mode, a non-empty check-in notice, and a place within range
				// per checkPlacesCheckinVisibilty.
				if (tStamp.before(tNow) && m_userMode == eUserModes.User && SlitteApp.getLocationData() != null
						&& SlitteApp.getLocationData().getCheckInNotice() != null
						&& TextUtils.isEmpty(SlitteApp.getLocationData().getCheckInNotice()) == false)
				{

					if (checkPlacesCheckinVisibilty())
					{
						// The show time is stored before the dialog opens; its CheckIn button
						// starts the check-in through LoginManager.
						Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW",
								System.currentTimeMillis());

						DialogManager.show(SlitteActivity.this, null, SlitteApp.getLocationData().getCheckInNotice(),
								"CheckIn", new View.OnClickListener()
								{

									@Override
									public void onClick(View view)
									{
										LoginManager.getInstance().checkin(SlitteActivity.this,
												getCallbackManager());
									}
								}, SlitteApp.getAppContext().getString(R.string.cancel), null, false);
					}
				}
			}
		}
	}

	public boolean checkPlacesCheckinVisibilty()
	{
		Logger.enter();
		boolean result = false;

		// Needs a connected API client, an access token, no check-in since the last 6 o'clock mark
		// (same rule as showCheckinDialog), a positive max distance and a known location.
		if (SlitteApp.isGoogleApiClientConnected()
				&& TextUtils.isEmpty(LoginManager.getInstance().getFBAccessToken()) == false)
		{
			long lTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0l);
			Time tStamp = new Time();
			tStamp.set(lTimeStamp);
			Time tNow = new Time();
			tNow.set(System.currentTimeMillis());

			tNow.hour = 6;
			tNow.normalize(true);

			if (tStamp.before(tNow)
					&& (SlitteApp.getLocationData() != null && SlitteApp.getLocationData().getMaxCheckindistance() > 0))
			{
				Location placeLocation = new Location(LocationManager.PASSIVE_PROVIDER);
				placeLocation.setLatitude(SlitteApp.getLocationData().getLatitude());
				placeLocation.setLongitude(SlitteApp.getLocationData().getLongitude());

				Location currentLocation = GPSManager.getINSTANCE().getLastKnownLocation();
				if (currentLocation == null)
				{
					Logger.i("Keine Location verf\u00fcgbar");
				}
				else
				{
					// distanceTo gives meters: with a max of 100, 80 m passes and 150 m fails.
					double dDistance = currentLocation.distanceTo(placeLocation);
					Logger.i("Distance in m: " + dDistance + " Maxcheckindistance: "
							+ SlitteApp.getLocationData().getMaxCheckindistance());
					if (dDistance <= SlitteApp.getLocationData().getMaxCheckindistance())
					{
						result = true;
					}
				}
			}
		}

		return result;
	}

	private void versionCheck()
	{
		Logger.enter();

		// The check runs off the UI thread and only with a network; the checker reports back
		// through callbackClientVersionCheckResult.
		TaskExecutor.executeAsynchronous(new Runnable()
		{

			@Override
			public void run()
			{
				if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
				{
					ClientVersionChecker clientVersionChecker = new ClientVersionChecker(SlitteActivity.this);

					clientVersionChecker.checkVersion(SlitteApp.getAppContext());
				}
			}
		});

	}

	@Override
	public void onTappScroll(int _scrollY, boolean _up)
	{
		// Scroll callbacks matter only in the swipe layout; without an ActionBarManager they do
		// nothing or return 0 or false.
		if (m_actionBarManager != null)
			m_actionBarManager.onTappScroll(_scrollY, _up);

	}

	@Override
	public float getScrollY()
	{
		return m_actionBarManager == null ? 0 : m_actionBarManager.getScrollY();
	}

	@Override
	public boolean hasToSelectItem()
	{
		return m_actionBarManager != null && m_actionBarManager.hasToSelectItem();
	}

	@Override
	public int getPageStripHeight()
	{
		return m_actionBarManager == null ? 0 : m_actionBarManager.getPageStripHeight();
	}

	@Override
	public void showActionBar()
	{
		if (m_actionBarManager != null)
			m_actionBarManager.showActionBar();
	}

	@Override
	public void callbackClientVersionCheckResult(eVersionCheckStati _eVersionCheckStatus, final String _strMessage)
	{
		Logger.enter();
		// OK does nothing, WARNING shows a notice, and STOP shows a dialog whose OK finishes the
		// activity. The dialogs go through runOnUiThread because the checker calls back from the
		// background.
		if (_eVersionCheckStatus == eVersionCheckStati.OK)
		{
		}
		else if (_eVersionCheckStatus == eVersionCheckStati.WARNING)
		{
			// Es muss ein Dialog angezeigt werden!
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					DialogManager.showOkDialog(SlitteActivity.this, _strMessage, null, true);
				}
			});
		}
		else if (_eVersionCheckStatus == eVersionCheckStati.STOP)
		{
			// Appstart wird nicht zugelassen
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					DialogManager.showOkDialog(SlitteActivity.this, _strMessage, new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							finish();
						}
					}, false);
				}
			});

		}
	}

	@Subscribe
	public void reinit(OnReinitEvent _event)
	{
		Logger.enter();
		// The static flag is set before recreate so the new onCreate drops the saved fragments.
		m_bReinit = true;
		recreate();
	}

	@Subscribe
	public void onSaveWebButton(OnSaveWebButtonMethodEvent _event)
	{
		Logger.enter();

		// Stores the button data first, then refreshes the visible button the same way
		// onPageChanged does.
		m_navigationManager.getINSTANCE().onSaveWebButton(_event.getTab(), _event.getWebButtonDataHolder());

		// Zuerst alles unsichtbar machen
		// Wenn notwendig, wird man es anzeigen
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_miWebButton != null)
				{
					m_miWebButton.setVisible(false);
					if (ActionBarWebButtonManager.getInstance().getItem(
							m_navigationManager.getINSTANCE().getCurrentPosition()) != null)
					{
						m_lvLeftMenu.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								m_miWebButton.setVisible(true);
							}
						}, 200l);

						if (m_miWebButton.getActionView() != null)
						{
							TextView text = (TextView) m_miWebButton.getActionView().findViewById(R.id.tvTitle);
							text.setText(ActionBarWebButtonManager.getInstance()
									.getItem(m_navigationManager.getINSTANCE().getCurrentPosition()).strButtonText);

							text.invalidate();
						}
						else
						{
							m_miWebButton.setTitle(ActionBarWebButtonManager.getInstance()
									.getItem(m_navigationManager.getINSTANCE().getCurrentPosition()).strButtonText);
						}
					}
				}
			}
		});

	}

	// NFC handling

	public void enableNFC()
	{
		Logger.enter();

		// Foreground dispatch routes tag and tech discoveries to this activity, limited to the
		// MifareUltralight tech list; the pending intent uses SINGLE_TOP so an open instance
		// receives them in onNewIntent. enableForegroundDispatch throws when the activity is not
		// resumed, which the catch logs.
		try
		{
			// IntentFilter
			IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			discovery.addCategory(Intent.CATEGORY_DEFAULT);
			IntentFilter technichal = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			IntentFilter[] intentFiltersArray = { discovery, technichal };

			// PendingIntent
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			// String[][]
			String[][] techList =
					new String[][] { new String[] { MifareUltralight.class.getName() } };

			// Aktivieren

			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (nfcAdapter != null)
			{
				nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techList);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}
	}

	public void disableNFC()
	{
		Logger.enter();
		// Does nothing without an NFC adapter; errors from disabling are printed.
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		if (nfcAdapter != null)
		{
			try
			{
				nfcAdapter.disableForegroundDispatch(this);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private boolean checkIntentAndInitNewCard(final String _personID)
	{
		// A QR code without TAN is passed on with 0.
		return checkIntentAndInitNewCard(_personID, 0);
	}

	private boolean checkIntentAndInitNewCard(final String _personID, final int _tan)
	{
		boolean result = false;

		// Loads the person for the id, or id plus TAN, when pro mode or the current web page has
		// NFC enabled, and stores the result app-wide even when null. Callers run it through
		// TaskExecutor; it returns true when it took the card.
		if (_personID != null)
		{
			final Fragment lastFragment = BaseNavigationManager.getINSTANCE().getCurrentFragment();
			if (SlitteApp.isSlittePro() == true
					|| (lastFragment instanceof NewURLFragment && ((NewURLFragment) lastFragment).getWebView() != null && ((NewURLFragment) lastFragment)
							.getWebView().isNFCEnabled()))
			{
				result = true;

				// isTKWY setups clear the current order before the new person is loaded.
				if (SlitteApp.isTKWY())
				{
					OrderArticleResManager.getInstance().clearOrder(-1);
				}

				Logger.e("PersonID ID:" + _personID);

				final PersonData personData = PayBitSystemConnector.getInstance().getPersonData(_personID, _tan, false);

				SlitteApp.setPersonData(personData);

				// The outcome is announced on the UI thread: a found or not-found notification,
				// then OnProCardEvent so onProCard refreshes the menu.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (personData == null)
						{
							EventBus.getNotificationInstance().post(
									new OnShowNotificationEvent(SlitteApp.getAppContext().getString(
											R.string.no_account_with_this_card_found)));
							EventBus.getInstance().post(new OnProCardEvent());
						}
						else
						{
							EventBus.getNotificationInstance().post(
									new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(
											R.string.this_card_with_is_reconized), personData.getPersonId() + "")));
							EventBus.getInstance().post(new OnProCardEvent());
						}
					}
				});
			}
		}

		return result;
	}

	private boolean checkIntentAndInitNewCard(Intent _intent)
	{
		Logger.enter();
		// Same as the id variant, but the id is read from an NFC tag intent; only tag, tech and
		// NDEF actions are handled.
		boolean result = false;

		if (_intent != null)
		{
			final Fragment lastFragment = BaseNavigationManager.getINSTANCE().getCurrentFragment();
			if (SlitteApp.isSlittePro() == true
					|| (lastFragment instanceof NewURLFragment && ((NewURLFragment) lastFragment).getWebView() != null && ((NewURLFragment) lastFragment)
							.getWebView().isNFCEnabled()))
			{
				if (SlitteApp.isTKWY())
				{
					OrderArticleResManager.getInstance().clearOrder(-1);
				}

				String strIntentAction = _intent.getAction();
				if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction)
						|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction)
						|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction))
				{
					result = true;

					// Vibrates with 0 ms wait, 150 on, 100 off, 150 on, 100 off; -1 means no
					// repeat.
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					long[] pattern = { 0, 150, 100, 150, 100 }; // ON/OFF/ON/OFF...
					vibrator.vibrate(pattern, -1);

					NFCReader nfcReader = new NFCReader();
					String strRfId = nfcReader.getDataFromIntent(_intent);
					Logger.e("NFC ID:" + strRfId);

					final PersonData personData =
							PayBitSystemConnector.getInstance().getPersonData(strRfId, false);

					SlitteApp.setPersonData(personData);

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (personData == null)
							{
								EventBus.getNotificationInstance().post(
										new OnShowNotificationEvent(SlitteApp.getAppContext().getString(
												R.string.no_account_with_this_card_found)));
								EventBus.getInstance().post(new OnProCardEvent());
							}
							else
							{
								EventBus.getNotificationInstance().post(
										new OnShowNotificationEvent(String.format(SlitteApp
												.getAppContext().getString(R.string.this_card_with_is_reconized),
												personData.getPersonId() + "")));
								EventBus.getInstance().post(new OnProCardEvent());
							}
						}
					});
				}
			}
			else
			{
				// Without pro mode or an NFC page, a pending card check gets the tag once and its
				// flag is cleared.
				if (SlitteApp.isNFCReadForCheck())
				{
					NFCManager.getInstance().checkRFIDCard(this, _intent);
					SlitteApp.setisNFCReadForCheck(false);
				}
			}

		}

		return result;

	}

	@Subscribe
	public void onNFCReceivedFromService(final OnNFCReceivedFromSystemIntentEvent _event)
	{
		Logger.enter();

		// Runs in the background. A web page that asked for the RFID gets it through
		// OnProCardEvent, one that asked for the person id gets the card lookup, and outside pro
		// mode a web page ends handling there. Otherwise the card is looked up; the intent is
		// cleared in both cases.
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{

				Fragment currentFragment = m_navigationManager.getCurrentFragment();
				if (currentFragment instanceof NewURLFragment)
				{
					NewURLFragment urlFragment = (NewURLFragment) currentFragment;
					if (urlFragment.getWebView() != null)
					{
						if (urlFragment.getWebView().isNFCRfidCallbackOn())
						{
							String rfid = NFCManager.getInstance().getRFID(_event.getIntent());
							EventBus.getInstance().post(new OnProCardEvent(rfid));
						}

						if (urlFragment.getWebView().isNFCPersonIDCallbackOn())
						{
							checkIntentAndInitNewCard(_event.getIntent());
						}
					}

					if (SlitteApp.isSlittePro() == false)
					{
						setIntent(null);
						return;
					}
				}

				if (checkIntentAndInitNewCard(_event.getIntent()))
				{
				}
				setIntent(null);
			}

		});

	}

	@Override
	public void onNewIntent(Intent _intent)
	{
		Logger.enter();
		// setIntent comes first so getIntent, here and in the onResume that follows, sees the new
		// intent.
		setIntent(_intent);
		super.onNewIntent(_intent);

		if (_intent != null)
		{
			// Intercom notification: the reaction button starts the activity, nothing to do here
			if (getIntent() != null && getIntent().getAction() != null
					&& getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION") == true
					&& getIntent().hasExtra("type") && getIntent().getStringExtra("type").equalsIgnoreCase("IntercomNoti"))
			{
				// With type removed, onResume no longer treats this intent as a tab request.
				getIntent().removeExtra("type");
			}
			else
			{
				// Pro mode reads a card from the new intent in the background and consumes it.
				TaskExecutor.executeAsynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						if (SlitteApp.isSlittePro() == true)
						{

							if (checkIntentAndInitNewCard(getIntent()))
							{

							}

							setIntent(null);
						}
					}
				});
			}

		}
	}

	@Subscribe
	public void onTakeASelfie(OnTakeASelfie _event)
	{
		Logger.enter();

		// Counts up to 2 events; 5 s after an event that leaves the count at 2, screenshots start
		// once and the count becomes 3. With a single event, the 30 s fallback in scheduleUpdate
		// or prepareProductSettings may start them instead.
		if (m_takeASelfieEventFired < 2)
		{
			m_takeASelfieEventFired++;
		}

		// Nach 5 Sekunden Screenshots erzeugen
		m_handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				if (m_takeASelfieEventFired == 2)
				{
					m_takeASelfieEventFired = 3;
					takeScreenshots();
				}

			}
		}, 5000);
	}

	private void takeScreenshots()
	{

		Logger.enter();

		// When a Ticker tab exists it is selected first, and if its page is not ready yet no
		// screenshots are taken.
		if (m_navigationManager.hasTapp("Ticker"))
		{

			m_navigationManager.selectTickerTapp();

			Fragment currentFragment = m_navigationManager.getCurrentFragment();

			if (currentFragment instanceof NewTickerFragment)
			{
				if (((NewTickerFragment) currentFragment).isReadyFroScreenshot() == false)
					return;
			}
		}

		// Timeline after this call: at 1 s screenshot 1, at 3 s the drawer opens, at 8 s
		// screenshot 2 and the settings screen starts.
		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				takeScreenshot(1);

				m_handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								m_DrawerLayout.openDrawer(Gravity.LEFT);
							}
						});

					}
				}, 2000);

				m_handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{

						takeScreenshot(2);
						startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
					}
				}, 7000);
			}
		}, 1000);
	}

	private void takeScreenshot(int _iPictureCounter)
	{

		Logger.enter();

		// Files go to /sdcard/, or the emulator's shared folder, named after the location name
		// with invalid characters removed plus the counter, such as name-1.png.
		String rootDir = "/sdcard/";

		if (SlitteApp.isEmulator())
		{
			rootDir = "/mnt/shared/Screenshots/";
		}

		View view = BaseNavigationManager.getINSTANCE().getRootView();

		view.setBackgroundColor(Color.BLACK);

		view.setDrawingCacheEnabled(true);
		// The first file is the root view's drawing cache as a full-quality PNG.
		Bitmap bitmap = view.getDrawingCache();

		String strLocationName = SlitteApp.getAppContext().getString(R.string.location_name);

		strLocationName = StaticMethods.removeInvalidCharsForScreenshots(strLocationName);

		File file = new File(rootDir + strLocationName + "-" + _iPictureCounter + ".png");

		try
		{
			file.createNewFile();
			FileOutputStream ostream = new FileOutputStream(file);
			try
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			}
			finally
			{
				ostream.close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		Bitmap bmDrawingCache = view.getDrawingCache();

		// The second image is the view drawn at real display size with the button bar bitmap
		// placed just below the view's height, scaled to 480 by 800 and saved with a suffix.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bmButtonBar = BitmapFactory.decodeResource(getResources(), R.drawable.buttonbar, options);
		Bitmap bmOverlay = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmOverlay, new Matrix(), null);

		canvas.drawBitmap(bmDrawingCache, 0, 0, null);

		Rect srcRect = new Rect(0, 0, bmButtonBar.getWidth(), bmButtonBar.getHeight());
		Rect dstRect = new Rect(srcRect);
		dstRect.offset(0, bmDrawingCache.getHeight());
		canvas.drawBitmap(bmButtonBar, srcRect, dstRect, null);

		Bitmap finalResized = Bitmap.createScaledBitmap(bmOverlay, 480, 800, true);

		File amazonfile =
				new File(rootDir + strLocationName + "-" + _iPictureCounter + "_amazon.png");
		try
		{
			amazonfile.createNewFile();
			FileOutputStream ostream = new FileOutputStream(amazonfile);
			try
			{
				finalResized.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			}
			finally
			{
				ostream.close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		finalResized.recycle();
		bmButtonBar.recycle();
		bmOverlay.recycle();
		bmDrawingCache.recycle();
		bitmap.recycle();

		// The drawing cache is switched off again after the bitmaps are released; only the first
		// file is passed to the media scanner.
		view.setDrawingCacheEnabled(false);

		// Damit die Bilder in der Gallery auftauchen
		MediaScannerConnection.scanFile(SlitteApp.getAppContext(), new String[] { file.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener()
				{
					public void onScanCompleted(String path, Uri uri)
					{
						Logger.i("ExternalStorage", "Scanned " + path + ":");
						Logger.i("ExternalStorage", "-> uri=" + uri);
					}
				});

	}

	@Subscribe
	public void onAudioStreamStatusChange(final OnAudioStreamStatusChangedEvent _event)
	{
		// The play state is stored app-wide even before the menu exists; the icon is updated only
		// once it does.
		SlitteApp.setIsPlayStream(_event.isIsPlaying());

		if (m_miPlayStream != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Logger.enter();

					// Before Honeycomb the action view is dropped so the plain icon below is used.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						m_miPlayStream.setActionView(null);
					}

					if (_event.isIsPlaying())
					{
						if (m_miPlayStream.getActionView() != null)
						{
							Logger.e("PlayStream Button!");
							ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
							icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_stop_stream));
							icon.setVisibility(View.VISIBLE);

							ProgressBar waitcursor =
									(ProgressBar) m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
							waitcursor.setVisibility(View.GONE);

							m_miPlayStream.getActionView().invalidate();
						}
						else
						{

							Logger.e("PlayStream Button!No Custom View");
							m_miPlayStream.setIcon(R.drawable.ic_action_stop_stream);
						}
					}
					else
					{
						if (m_miPlayStream.getActionView() != null)
						{
							Logger.e("PlayStream Button!");
							ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
							icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_stream));
							icon.setVisibility(View.VISIBLE);

							ProgressBar waitcursor =
									(ProgressBar) m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
							waitcursor.setVisibility(View.GONE);

							m_miPlayStream.getActionView().invalidate();
						}
						else
						{
							Logger.e("PlayStream Button!No Custom View");
							m_miPlayStream.setIcon(R.drawable.ic_action_play_stream);
						}
					}

					// Finally checks again whether the button may stay visible.
					checkAudioButtonState();
				}
			});

		}

	}

	@Subscribe
	public void onFileChooserEvent(OnFileChooserEvent _event)
	{
		Logger.enter();
		// Kept until onActivityResult answers the chooser.
		m_uploadMessage = _event.getUploadMessage();
		m_uploadImageUri = _event.getImageUri();

	}

	/**
	 * Zeigt den Stream-Button, wenn eine Stream URL gesetzt ist. Mit 'PREF_AUDIO_ONLY_ON_WIFI' nur im WLAN.
	 */
	private boolean checkAudioButtonState()
	{
		// Returns true only when the button is shown: a stream URL, not pro mode, and a connected
		// wifi if wifi-only is set. Wifi-only without wifi also stops a playing stream.
		boolean result = false;

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo(TYPE_WIFI) can return null on devices without wifi, which counts as not
		// connected below.
		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (SlitteApp.getSettings() != null && TextUtils.isEmpty(SlitteApp.getSettings().getStreamURL()) == false
				&& SlitteApp.isSlittePro() == false)
		{
			if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_ONLY_ON_WIFI", false) && (networkInfo == null || !networkInfo.isConnected()))
			{
				if (m_miPlayStream != null)
				{
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
					m_miPlayStream.setVisible(false);
				}
				if (SlitteApp.isPlayStream())
				{
					Intent intent = new Intent(SlitteActivity.this, AudioStreamService.class);
					intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
					startService(intent);
				}
			}
			else {
				if (m_miPlayStream != null)
				{
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
					m_miPlayStream.setVisible(true);
				}
				result = true;
			}
		}
		else
		{
			if (m_miPlayStream != null)
			{
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
				m_miPlayStream.setVisible(false);
			}
		}

		return result;
	}

	private void handleAudioStream()
	{
		Logger.enter();
		// The button is shown first, then checkAudioButtonState decides; if allowed, the service
		// gets STOP while a stream plays and START otherwise, with the settings stream URL.
		if (m_miPlayStream != null)
		{
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
			m_miPlayStream.setVisible(true);
		}

		if (SlitteApp.getSettings() != null)
		{
			if (checkAudioButtonState() == true)
			{
				String strUrl = SlitteApp.getSettings().getStreamURL();
				if (TextUtils.isEmpty(strUrl) == false)
				{
					Intent intent = new Intent(SlitteActivity.this, AudioStreamService.class);

					if (SlitteApp.isPlayStream())
					{
						intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
					}
					else
					{
						intent.setAction("com.Renrivo.android.slitte.START_STREAM");
					}

					intent.putExtra("INTENT_EXTRA_STREAM_URL", strUrl);

					startService(intent);
				}
			}
		}
	}

	@Subscribe
	public void onNFCEvent(OnNFCEvent _event)
	{
		// Web pages switch NFC dispatch through this event; onPageChanged posts the off case when
		// leaving an NFC page.
		if (_event.isActivate())
		{
			enableNFC();
		}
		else
		{
			disableNFC();
		}

	}

	@Subscribe
	public void onLoggedInEvent(OnLoggedInEvent _event)
	{
		Logger.enter();

		// Pro mode 2: a successful login closes the staff dialog and asks the server whether the
		// account is staff; a no logs out and shows a notice whose OK reopens the login. A failed
		// login finishes the activity. Other modes refresh the header on success.
		if (SlitteApp.isSlitteProInt() == 2)
		{
			if (_event.isSuccess())
			{
				final SlitteDataConnector sdc = new SlitteDataConnector();
				if (m_dlgProModus != null)
				{
					m_dlgProModus.dismiss();
					m_dlgProModus = null;
				}

				sdc.isUserStaff(LoginManager.getInstance().getFBID(), new IValueCallback<Boolean>()
				{
					@Override
					public void callback(Boolean _result)
					{
						if (_result == false)
						{
							LoginManager.getInstance().logout(false);

							m_dlgProModusOk =
									DialogManager.showOkDialog(SlitteActivity.this, SlitteApp.getAppContext()
											.getString(R.string.slitte_pro_login_nostaff_fb), new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											staffLogin();
											m_dlgProModusOk = null;
										}
									}, false);
						}
					}
				});

			}
			else
			{
				finish();
			}

		}
		else
		{
			if (_event.isSuccess())
			{
				setLeftMenuHeader();
			}
		}

		// In every case the check-in offer may follow 200 ms later.
		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (SlitteApp.isActivityInForground())
				{
					showCheckinDialog();
				}
			}
		}, 200);
	}

	@Subscribe
	public void onLoggedOutEvent(OnLoggedOutEvent _event)
	{
		// Zurueckschalten auf Normalen Modus, falls Logout
		if (m_userMode != eUserModes.User)
		{
			// Special modes need a login, so logging out returns to User mode and resets the
			// groups.
			m_userMode = eUserModes.User;
			toggleUserMode();
		}
		setLeftMenuHeader();
	}

	private void staffLogin()
	{
		Logger.enter();
		// Stored staff data is cleared before the dialog; its login button starts a login that
		// onLoggedInEvent handles, and cancel finishes the activity.
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBNAME");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBID");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_PersonID");

		m_dlgProModus = null;

		m_dlgProModus =
				DialogManager.show(SlitteActivity.this,
						SlitteApp.getAppContext().getString(R.string.slitte_pro_login_headline),
						SlitteApp.getAppContext().getString(R.string.slitte_pro_login_text),
						SlitteApp.getAppContext().getString(R.string.SettingsFacebookConnectText),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								LoginManager.getInstance().login(SlitteActivity.this, true);
							}
						}, SlitteApp.getAppContext().getString(R.string.cancel), new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								finish();

							}
						}, false);

	}

	private void staffLogout()
	{
		Logger.enter();

		// Unlike staffLogin this also clears the restart flag, so the next onCreate asks for staff
		// login.
		LoginManager.getInstance().logout(false);

		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBNAME");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBID");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_PersonID");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_RESTART");
	}

	@Subscribe
	public void onProgessBarActive(OnProgressBarActiveEvent _onProgressBarActiveEvent)
	{
		Logger.enter();

		// Forwards the progress state to the navigation manager.
		m_navigationManager.getINSTANCE().onProgressBarActive(_onProgressBarActiveEvent.getActive());
	}

	private void createPushPreferences()
	{
		// Each default is written only when the key is missing, so settings the user changed
		// survive later starts.
		if (Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_EVENTS_SOUND") == false)
			Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_EVENTS_SOUND", true);

		if (Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_EVENTS_VIBRATE") == false)
			Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_EVENTS_VIBRATE", true);

		if (Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND") == false)
			Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND", true);

		if (Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE") == false)
			Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE", true);

		if (Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_ORDER_SOUND") == false)
			Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_ORDER_SOUND", true);

		if (Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_ORDER_VIBRATE") == false)
			Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_ORDER_VIBRATE", true);

	}

	@Subscribe
	public void onSendOrderComplete(OnSendOrderCompleteEvent _event)
	{
		Logger.enter();
		// After an order, this tab is made visible if hidden and the tab list refreshed; the
		// selection is posted 800 ms later so it follows the refresh started here.
		Tab openBookings = DBTabsManager.getInstance().getTab("Tapps4451");
		if (openBookings != null)
		{
			if (!openBookings.isDisplayed())
			{
				openBookings.setDisplayed(true);
				DBTabsManager.getInstance().addTab(openBookings, false);
				onTabsChangedEvent(null);
			}
			// select Tapp
			m_handler.postDelayed(new Runnable()
			{
				public void run()
				{
					EventBus.getInstance().post(new OnSelectTapEvent("Tapps4451", null));
				}
			}, 800);
		}
	}

	private HashMap<String, Tab> getPreparedTabs(boolean _fromDB)
	{
		HashMap<String, Tab> hmAllTabsFromRes = null;

		// Reads tabs for the enabled UAC groups from the database, falling back to tabs from app
		// values when that gives null.
		if (_fromDB == true)
		{
			ArrayList<Integer> uacIDs = new ArrayList<Integer>();
			if (SlitteApp.getSettings() != null)
			{
				uacIDs = SlitteApp.getSettings().getEnabledUACGroupIDs();
			}

			hmAllTabsFromRes = DBTabsManager.getInstance().getTabs(uacIDs);
		}

		if (hmAllTabsFromRes == null)
		{
			hmAllTabsFromRes = TabManager.getTabsFromAppValues(true);
		}

		// The kiosk tab stays only in pro mode while not already in kiosk mode.
		if (hmAllTabsFromRes.get("KioskMode") != null
				&& (SlitteApp.isSlittePro() == false || SlitteApp.isKioskMode() == true))
		{
			hmAllTabsFromRes.remove("KioskMode");
		}

		// These four tabs are removed from every result.
		hmAllTabsFromRes.remove("Config");
		hmAllTabsFromRes.remove("Account");
		hmAllTabsFromRes.remove("Scheduler");
		hmAllTabsFromRes.remove("eTickets");

		// Pro mode adds ActiveCards with sort 20, except for delivery or isTKWY setups, and
		// OpenBookings with sort 30, and drops Albums and Ticker; other modes drop both pro tabs.
		if (SlitteApp.isSlittePro() == true)
		{
			if (SlitteApp.isDeliverService() == true || SlitteApp.isTKWY() == true)
			{
				// Bei DeliveryService den Eintrag löschen, da dieser nicht sichtbar sein soll!
				hmAllTabsFromRes.remove("ActiveCards");
			}
			else
			{
				// Active Cards hinzufügen
				Tab tabActiveCards = new Tab("ActiveCards", getString(R.string.active_cards_text));
				tabActiveCards.setIcon("activecards");
				tabActiveCards.setSortId(20);
				hmAllTabsFromRes.put("ActiveCards", tabActiveCards);
			}

			// Open bookings hinzufügen!
			Tab tabOpenBookings = new Tab("OpenBookings", getString(R.string.open_bookings_text));
			tabOpenBookings.setIcon("offenebestellungen");
			tabOpenBookings.setSortId(30);
			hmAllTabsFromRes.put("OpenBookings", tabOpenBookings);

			hmAllTabsFromRes.remove("Albums");
			hmAllTabsFromRes.remove("Ticker");
			hmAllTabsFromRes.remove("Albums");

			// 11121 = Service-Gruppe
			if (SlitteApp.isInUACGroup(Globals.UAC_GROUP_SERVICE, true)
					&& Preferences.getPreference(SlitteApp.getAppContext(), "slitte_pro_int", 0) == 0)
			{
				// Kiosk mode is also hidden while the user acts in the service group with pro mode
				// 0.
				hmAllTabsFromRes.remove("KioskMode");
			}

		}
		else
		{
			hmAllTabsFromRes.remove("ActiveCards");
			hmAllTabsFromRes.remove("OpenBookings");
		}

		return hmAllTabsFromRes;
	}

	private void setFBLoginItem(final View _header)
	{
		// The login row shows only with nobody logged in, a Facebook connect setting other than 0,
		// outside both pro forms, and the login button preference on; its click closes the drawer
		// and starts a login.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// FacebookConnect: 0 = kein Login, 2 = Login erzwingen
				if (!LoginManager.getInstance().isLoggedIn() && SlitteApp.getSettings().getFacebookConnect() != 0
						&& !SlitteApp.isSlittePro() && SlitteApp.isSlitteProInt() != 2
						&& Preferences.getPreference(SlitteApp.getAppContext(), "PREF_FB_LOGIN_BUTTON", true))
				{
					_header.findViewById(R.id.llMenueHeaderLoginContainer).setVisibility(View.VISIBLE);
					TextView tvLeftMenuItemText = (TextView) _header.findViewById(R.id.tvLeftMenuItemText);
					tvLeftMenuItemText.setTextColor(getResources().getColor(R.color.account_white));
					tvLeftMenuItemText.setText(R.string.fb_login);
					_header.findViewById(R.id.llMenueHeaderLoginContainer).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							m_DrawerLayout.closeDrawers();
							LoginManager.getInstance().login(SlitteActivity.this, false);
						}
					});

				}

				else
				{
					_header.findViewById(R.id.llMenueHeaderLoginContainer).setVisibility(View.GONE);
				}
			}
		});

	}

	private void setLeftMenuHeader()
	{
		// Called again after logins, logouts, downloads and mode changes; the header view is
		// inflated and added only the first time.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LayoutInflater inflater = LayoutInflater.from(SlitteApp.getAppContext());

				// wenn leftmenü kein HeaderView hat dann muss man zunächst einen hinzufügen
				if (m_lvLeftMenu.getHeaderViewsCount() == 0)
				{
					m_llLeftMenuHeader = inflater.inflate(R.layout.menu_header, null);
					m_lvLeftMenu.addHeaderView(m_llLeftMenuHeader);
				}

				// setFBLoginItem
				setFBLoginItem(m_llLeftMenuHeader);

				// The user block shows for a logged-in user with pro mode 0; otherwise it is
				// hidden.
				if (LoginManager.getInstance().isLoggedIn() && Preferences.getPreference(SlitteApp.getAppContext(), "slitte_pro_int", 0) == 0)
				{

					final View llMenuHeaderContainer = m_llLeftMenuHeader.findViewById(R.id.llMenuHeaderContainer);
					llMenuHeaderContainer.setVisibility(View.VISIBLE);

					llMenuHeaderContainer.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							startActivity(new Intent(SlitteActivity.this, UserActivity.class));
						}
					});

					if (m_pictureView == null)
					{
						m_pictureView =
								(ProfilePictureView) m_llLeftMenuHeader.findViewById(R.id.ivMenuHeaderUserImage);
						m_pictureView.setPresetSize(ProfilePictureView.SMALL);
					}

					m_pictureView.setDefaultProfilePicture(null);

					final TextView tvMenuHeaderUserName = (TextView) m_llLeftMenuHeader.findViewById(R.id.tvMenuHeaderUserName);
					// Admin mode shows the location name; other modes the user's name, and User
					// mode also the user's profile picture.
					if (m_userMode == eUserModes.User)
					{
						m_pictureView.setProfileId(LoginManager.getInstance().getFBID());
					}
					tvMenuHeaderUserName.setText(m_userMode == eUserModes.Admin ? getString(R.string.location_name)
							: LoginManager.getInstance().getName());

					m_pictureView.setDefaultProfilePicture(BitmapFactory.decodeResource(getResources(), R.drawable.menu_login));

					final RadioGroup rdMenuHeaderUACContainer =
							(RadioGroup) m_llLeftMenuHeader.findViewById(R.id.rdMenuHeaderUACContainer);
					final RadioButton rdMenuHeaderUACGroupUser =
							(RadioButton) m_llLeftMenuHeader.findViewById(R.id.rdMenuHeaderUACGroupUser);
					final RadioButton rdMenuHeaderUACGroupAdmin =
							(RadioButton) m_llLeftMenuHeader.findViewById(R.id.rdMenuHeaderUACGroupAdmin);
					final RadioButton rdMenuHeaderUACGroupService =
							(RadioButton) m_llLeftMenuHeader.findViewById(R.id.rdMenuHeaderUACGroupService);

					// 1 = Admin-Gruppe, 11121 = Service-Gruppe
					boolean adminUACGroup = SlitteApp.isInUACGroup(Globals.UAC_GROUP_ADMINSTRATOR_ID);
					boolean serviceUACGroup = SlitteApp.isInUACGroup(Globals.UAC_GROUP_SERVICE);

					// Without admin or service membership the mode switch is hidden; otherwise
					// groups that pass the check with the second argument true are checked, and
					// User is checked in bold when neither does.
					if (!adminUACGroup && !serviceUACGroup)
					{
						rdMenuHeaderUACContainer.setVisibility(View.GONE);
						rdMenuHeaderUACGroupService.setVisibility(View.GONE);
						rdMenuHeaderUACGroupAdmin.setVisibility(View.GONE);
						rdMenuHeaderUACGroupUser.setVisibility(View.GONE);
					}
					else
					{
						boolean isInSpecialMode = false;
						rdMenuHeaderUACContainer.setVisibility(View.VISIBLE);
						rdMenuHeaderUACGroupUser.setVisibility(View.VISIBLE);

						if (adminUACGroup)
						{
							if (SlitteApp.isInUACGroup(Globals.UAC_GROUP_ADMINSTRATOR_ID, true))
							{
								rdMenuHeaderUACGroupAdmin.setChecked(true);
								isInSpecialMode = true;
							}
							rdMenuHeaderUACGroupAdmin.setVisibility(View.VISIBLE);
						}
						else
						{
							rdMenuHeaderUACGroupAdmin.setVisibility(View.GONE);
						}

						if (serviceUACGroup)
						{
							if (SlitteApp.isInUACGroup(Globals.UAC_GROUP_SERVICE, true))
							{
								rdMenuHeaderUACGroupService.setChecked(true);
								isInSpecialMode = true;
							}
							rdMenuHeaderUACGroupService.setVisibility(View.VISIBLE);
						}
						else
						{
							rdMenuHeaderUACGroupService.setVisibility(View.GONE);
						}

						if (isInSpecialMode == false)
						{
							rdMenuHeaderUACGroupUser.setTypeface(null, Typeface.BOLD);
							rdMenuHeaderUACGroupUser.setChecked(true);
						}
					}

					// With account visibility on, tapping User or Admin also opens the user
					// screen.
					if (SlitteApp.checkAccountVisibility())
					{
						rdMenuHeaderUACGroupUser.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								startActivity(new Intent(SlitteActivity.this, UserActivity.class));
							}
						});

						rdMenuHeaderUACGroupAdmin.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								startActivity(new Intent(SlitteActivity.this, UserActivity.class));
							}
						});
					}

					// Choosing a mode updates typefaces, name and picture (with a fade when the
					// picture changes), stores the mode in the field and adapter, switches the UAC
					// groups and updates the account-name menu item.
					rdMenuHeaderUACContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId)
						{
							if (checkedId == R.id.rdMenuHeaderUACGroupAdmin)
							{
								rdMenuHeaderUACGroupAdmin.setTypeface(null, Typeface.BOLD);
								rdMenuHeaderUACGroupUser.setTypeface(null, Typeface.NORMAL);
								rdMenuHeaderUACGroupService.setTypeface(null, Typeface.NORMAL);

								tvMenuHeaderUserName.setText(getString(R.string.location_name));

								// Admin shows the location's picture; with no location data the
								// picture is cleared.
								if (SlitteApp.getLocationData() != null && (m_pictureView.getProfileId() == null || !m_pictureView.getProfileId().equalsIgnoreCase(
										SlitteApp.getLocationData().getFacebookID())))
								{
									m_pictureView.setProfileId(SlitteApp.getLocationData().getFacebookID());
									m_pictureView.startAnimation(AnimationUtils.loadAnimation(
											SlitteApp.getAppContext(), android.R.anim.fade_in));
								}
								else if (SlitteApp.getLocationData() == null)
								{
									m_pictureView.setProfileId(null);
								}

								m_userMode = eUserModes.Admin;
								m_tlaListedTabs.setUserMode(m_userMode);

								toggleAdminMode(true);

								m_fbMenuItemValue = null;

								if (m_miFBName != null)
								{
									m_miFBName.setIcon(R.drawable.admin_icon);
									m_miFBName.setVisible(true);
								}
							}
							else if (checkedId == R.id.rdMenuHeaderUACGroupService)
							{
								rdMenuHeaderUACGroupAdmin.setTypeface(null, Typeface.NORMAL);
								rdMenuHeaderUACGroupUser.setTypeface(null, Typeface.NORMAL);
								rdMenuHeaderUACGroupService.setTypeface(null, Typeface.BOLD);

								String profileId = LoginManager.getInstance().getFBID();

								if (m_pictureView.getProfileId() == null
										|| !m_pictureView.getProfileId().equalsIgnoreCase(profileId))
								{
									tvMenuHeaderUserName.setText(LoginManager.getInstance().getName());
									m_pictureView.setProfileId(profileId);
									m_pictureView.startAnimation(AnimationUtils.loadAnimation(
											SlitteApp.getAppContext(), android.R.anim.fade_in));
								}

								m_userMode = eUserModes.Service;
								m_tlaListedTabs.setUserMode(m_userMode);

								toggleServiceMode(true);

								m_fbMenuItemValue = getString(R.string.uac_group_name_service);
								if (m_miFBName != null)
								{
									m_miFBName.setTitle(m_fbMenuItemValue);
									m_miFBName.setVisible(true);
								}
							}
							else
							{
								rdMenuHeaderUACGroupAdmin.setTypeface(null, Typeface.NORMAL);
								rdMenuHeaderUACGroupUser.setTypeface(null, Typeface.BOLD);
								rdMenuHeaderUACGroupService.setTypeface(null, Typeface.NORMAL);

								String profileId = LoginManager.getInstance().getFBID();

								if (m_pictureView.getProfileId() == null
										|| !m_pictureView.getProfileId().equalsIgnoreCase(profileId))
								{
									tvMenuHeaderUserName.setText(LoginManager.getInstance().getName());
									m_pictureView.setProfileId(profileId);
									m_pictureView.startAnimation(AnimationUtils.loadAnimation(
											SlitteApp.getAppContext(), android.R.anim.fade_in));
								}

								m_userMode = eUserModes.User;
								m_tlaListedTabs.setUserMode(m_userMode);

								toggleUserMode();

								m_fbMenuItemValue = null;

								if (m_miFBName != null)
								{
									m_miFBName.setVisible(false);
								}
							}
						}
					});
				}
				else
				{
					m_llLeftMenuHeader.findViewById(R.id.llMenuHeaderContainer).setVisibility(View.GONE);
				}
			}
		});
	}

	@Subscribe
	public void onAccountDataLoaded(OnAccountDataLoaded _event)
	{
		Logger.enter();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Fragment currentFragment = m_navigationManager.getCurrentFragment();

				// The balance line is cleared first, then shown for Admin or User mode when
				// account visibility is on and account data exists. The mode toggles call this
				// with null right after clearing the data.
				TextView tvMenuHeaderUserAccount = (TextView) m_llLeftMenuHeader.findViewById(R.id.tvMenuHeaderUserAccount);

				tvMenuHeaderUserAccount.setVisibility(View.GONE);
				tvMenuHeaderUserAccount.setText("");

				if (m_userMode == eUserModes.Admin || m_userMode == eUserModes.User)
				{
					if (SlitteApp.checkAccountVisibility())
					{
						if (ActiveCardResManager.getInstance().getAccountData() != null)
						{
							tvMenuHeaderUserAccount.setVisibility(View.VISIBLE);
							String strAmount = getString(R.string.account_qrCodeSaldo, StaticMethods
									.createPriceString(ActiveCardResManager.getInstance().getAccountData().getAvailableAmount(),
											true, false));

							tvMenuHeaderUserAccount.setText(strAmount);
						}
					}
				}
			}
		});
	}

	public void showProgressBar()
	{
		// Show and hide both post to the bar's view, so they can be called from any thread.
		if (m_pbSlitteActivity != null)
		{
			m_pbSlitteActivity.post(new Runnable()
			{
				public void run()
				{
					Animation anim =
							AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);
					m_pbSlitteActivity.setVisibility(View.VISIBLE);
					m_pbSlitteActivity.setAnimation(anim);
				}
			});

		}
	}

	public void hideProgressBar()
	{
		if (m_pbSlitteActivity != null)
		{
			m_pbSlitteActivity.post(new Runnable()
			{
				public void run()
				{
					// Fades out only when visible; the bar ends hidden either way.
					if (m_pbSlitteActivity.getVisibility() == View.VISIBLE)
					{
						Animation anim =
								AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
						m_pbSlitteActivity.setAnimation(anim);
					}
					m_pbSlitteActivity.setVisibility(View.GONE);
				}
			});

		}
	}

	@Subscribe
	public void onUpdateArticleInBasket(OnUpdateArticleInBasketEvent _event)
	{
		// Bus events may arrive off the UI thread, so the update is moved there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();
				onUpdateArticleInBasket();
			}
		});
	}

	@Subscribe
	public void onShowToast(OnShowToastEvent event)
	{
		Logger.e("SHOW TOAST!!!");
		StaticMethods.showToast(this, m_handler, event.Messages, Toast.LENGTH_LONG);

	}

	public void onUpdateArticleInBasket()
	{
		Logger.enter();
		if (m_miOrderBasket != null)
		{
			// Counts articles across all order groups: groups with 2 and 3 articles give 5.
			int nCount = 0;

			if (OrderArticleResManager.getInstance().getOrderList().size() > 0)
			{
				for (Map.Entry<String, ArrayList<Article>> entry : OrderArticleResManager.getInstance().getOrderList()
						.entrySet())
				{
					nCount += entry.getValue().size();
				}
			}

			Fragment fragment = m_navigationManager.getCurrentFragment();

			// Warenkorb nur in der Order Overview sichtbar
			if (fragment instanceof OrderArticleOverviewFragment)
			{
				// Bei Prepaid den Warenkorb nur einblenden, wenn ein FB Account eingeloggt ist
				boolean fbConnect = false;
				// Prepaid locations outside pro mode show a filled basket only to a logged-in
				// account and otherwise start a login; in other cases the count alone decides.
				if (nCount > 0 && SlitteApp.getSettings() != null && SlitteApp.getSettings().isPrePaid()
						&& SlitteApp.isSlittePro() == false)
				{
					if (LoginManager.getInstance().isFBLoggedIn())
					{
						fbConnect = true;
					}
					else
					{
						LoginManager.getInstance().login(this, false);
					}
				}
				else
				{
					fbConnect = true;
				}

				if (fbConnect == true)
				{
					if (nCount > 0)
					{
						m_miOrderBasket.setVisible(true);
						if (m_miAccountMoney != null)
						{
							m_miAccountMoney.setVisible(false);
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							View view = m_miOrderBasket.getActionView();
							TextView tv = (TextView) view.findViewById(R.id.tvActionBarBasketCount);
							// Counts of 100 or more show a plus sign.
							if (nCount >= 100)
							{
								tv.setText("+");
							}
							else
							{
								tv.setText(nCount + "");
							}
							Animation fadeIn = new AlphaAnimation(0, 1);
							fadeIn.setInterpolator(new DecelerateInterpolator());
							fadeIn.setDuration(200);
							tv.invalidate();
						}
						else
						{
							m_miOrderBasket.setIcon(R.drawable.ic_action_basket_one);
						}
					}
					else
					{
						if (m_miOrderBasket.isVisible())
						{
							m_miOrderBasket.setVisible(false);
						}
					}

				}
			}
			else
			{
				// Other pages hide the basket.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						m_miOrderBasket.setVisible(false);
					}
				});

			}
		}

	}

	// Umschalten der UAC-Gruppe Admin (1), die Service-Gruppe (11121) wird deaktiviert
	private void toggleAdminMode(boolean _on)
	{
		Logger.enter();

		// Sets the admin group's active flag to _on and turns the service group off; found records
		// whether the admin flag changed, and only a change triggers the refresh below.
		boolean found = false;
		m_isChangeAdminMode = true;
		for (int j = 0; j < SlitteApp.getSettings().getUACGroups().size(); j++)
		{
			if (SlitteApp.getSettings().getUACGroups().get(j).getGroupID() == Globals.UAC_GROUP_ADMINSTRATOR_ID)
			{
				if (SlitteApp.getSettings().getUACGroups().get(j).isActive() != _on)
				{
					found = true;
					if (SlitteApp.getSettings().getUACGroups().get(j).isActive() == true)
					{
						_on = false;
					}
					else
					{
						_on = true;
					}
					SlitteApp.getSettings().getUACGroups().get(j).setActive(_on);
				}
			}
			else if (SlitteApp.getSettings().getUACGroups().get(j).getGroupID() == Globals.UAC_GROUP_SERVICE)
			{
				SlitteApp.getSettings().getUACGroups().get(j).setActive(false);
			}
		}

		// A change turns NFC off, clears account and person data, closes the drawer and shows the
		// progress bar; 1 s later settings are saved and tabs rebuilt in the background, and
		// onTabsChangedEvent hides the bar again.
		if (found == true)
		{
			disableNFC();
			ActiveCardResManager.getInstance().setAccountData(null);
			SlitteApp.setPersonData(null);

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					m_DrawerLayout.closeDrawers();
				}
			});

			showProgressBar();

			final boolean fAdminOn = _on;

			m_handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					TaskExecutor.executeAsynchronous(new Runnable()
					{
						@Override
						public void run()
						{
							SlitteApp.getSettings().saveSettings();

							onAccountDataLoaded(null);
							onTabsChangedEvent(new OnTabsChangedEvent(true, false));

							// The new admin state is passed on as the location-account flag.
							checkAccountButtonState(fAdminOn);
						}

					});

				}
			}, 1000);
		}
		else
		{
			m_isChangeAdminMode = false;
		}
	}

	// Umschalten der UAC-Gruppe Service (11121), die Admin-Gruppe (1) wird deaktiviert
	private void toggleServiceMode(boolean _on)
	{
		Logger.enter();
		// Mirror of toggleAdminMode for the service group, but it calls enableNFC when the group
		// changes and sets the QR item's visibility to the new service state.
		boolean found = false;
		for (int j = 0; j < SlitteApp.getSettings().getUACGroups().size(); j++)
		{
			if (SlitteApp.getSettings().getUACGroups().get(j).getGroupID() == Globals.UAC_GROUP_SERVICE)
			{
				if (SlitteApp.getSettings().getUACGroups().get(j).isActive() != _on)
				{
					found = true;
					if (SlitteApp.getSettings().getUACGroups().get(j).isActive() == true)
					{
						_on = false;
					}
					else
					{
						_on = true;
					}
					SlitteApp.getSettings().getUACGroups().get(j).setActive(_on);
				}
			}
			else if (SlitteApp.getSettings().getUACGroups().get(j).getGroupID() == Globals.UAC_GROUP_ADMINSTRATOR_ID)
			{
				SlitteApp.getSettings().getUACGroups().get(j).setActive(false);
			}
		}

		if (found == true)
		{
			enableNFC();
			ActiveCardResManager.getInstance().setAccountData(null);
			SlitteApp.setPersonData(null);

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					m_DrawerLayout.closeDrawers();
				}
			});

			showProgressBar();

			final boolean fServiceOn = _on;

			m_handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					TaskExecutor.executeAsynchronous(new Runnable()
					{
						@Override
						public void run()
						{
							SlitteApp.getSettings().saveSettings();

							onAccountDataLoaded(null);
							onTabsChangedEvent(new OnTabsChangedEvent(true, false));

							if (fServiceOn == false)
							{
								checkAccountButtonState(false);
							}

							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									m_miQRCode.setVisible(fServiceOn);
								}
							});
						}

					});
				}
			}, 1000);
		}
		else
		{
			m_isChangeAdminMode = false;
		}
	}

	private void toggleUserMode()
	{
		Logger.enter();

		// Turns both special groups off and runs the same refresh without checking for a change,
		// then hides the QR item.
		for (int j = 0; j < SlitteApp.getSettings().getUACGroups().size(); j++)
		{
			if (SlitteApp.getSettings().getUACGroups().get(j).getGroupID() == Globals.UAC_GROUP_SERVICE)
			{
				SlitteApp.getSettings().getUACGroups().get(j).setActive(false);
			}
			else if (SlitteApp.getSettings().getUACGroups().get(j).getGroupID() == Globals.UAC_GROUP_ADMINSTRATOR_ID)
			{
				SlitteApp.getSettings().getUACGroups().get(j).setActive(false);
			}
		}

		disableNFC();
		ActiveCardResManager.getInstance().setAccountData(null);
		SlitteApp.setPersonData(null);

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_DrawerLayout.closeDrawers();
			}
		});

		showProgressBar();

		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				TaskExecutor.executeAsynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						SlitteApp.getSettings().saveSettings();

						onAccountDataLoaded(null);
						onTabsChangedEvent(new OnTabsChangedEvent(true, false));
						checkAccountButtonState(false);

						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								m_miQRCode.setVisible(false);
							}
						});

					}

				});

			}
		}, 1000);
	}

	@Subscribe
	public void onShowPlayPauseButton(OnShowPlayPauseButton _event)
	{
		if (m_miPlayStream != null)
		{
			// Acts only when a stream URL is known; hiding the button also stops a playing stream.
			if ((Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL",
					(String) null) != null || (SlitteApp.getSettings() != null && SlitteApp.getSettings().getStreamURL() != null)))
			{

				// Zeige Button
				if (_event.isShowing())
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
							m_miPlayStream.setVisible(true);
						}
					});

				}
				else
				{
					// verstecke Button
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
							m_miPlayStream.setVisible(false);
						}
					});

					if (SlitteApp.isPlayStream())
					{
						final Intent intent = new Intent(this, AudioStreamService.class);
						intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
						intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
						startService(intent);
					}
				}
			}
		}
	}

	@Subscribe
	public void onCheckKioskModeAccount(OnCheckKioskModeAccount _event)
	{
		if (m_miRemoveCard != null)
		{
			// Remove card is hidden when net payment is active for kiosk mode and shown otherwise.
			if (Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false))
			{
				m_miRemoveCard.setVisible(false);
			}
			else
			{
				m_miRemoveCard.setVisible(true);
			}
		}
	}

	@Override
	public void markTapp(boolean _active)
	{
		// Flags the current tab as away from its URL root and redraws the drawer only when the
		// flag changes; a position past the list is ignored.
		if (m_tlaListedTabs != null && m_tlaListedTabs.getCount() > m_navigationManager.getINSTANCE().getCurrentPosition())
		{
			if (m_tlaListedTabs.getItem(m_navigationManager.getINSTANCE().getCurrentPosition()).isNotURLRoot() != _active)
			{
				m_tlaListedTabs.getItem(m_navigationManager.getINSTANCE().getCurrentPosition()).setIsNotURLRoot(_active);

				m_tlaListedTabs.notifyDataSetChanged();
			}
		}

	}

	public void pullToRefresh(boolean _on)
	{
		m_navigationManager.getINSTANCE().pullToRefresh(_on);
	}

	private void setLeftMenuFooter()
	{
		// The footer opens settings, or in kiosk mode a password prompt that leaves kiosk mode.
		View footer = LayoutInflater.from(this).inflate(R.layout.left_menu_footer, null, false);
		footer.findViewById(R.id.itvTappIcon).setVisibility(View.GONE);
		if (SlitteApp.isKioskMode())
		{
			((TextView) footer.findViewById(R.id.tvLeftMenuItemText)).setText("KioskMode");
		}
		else
		{
			((TextView) footer.findViewById(R.id.tvLeftMenuItemText)).setText(R.string.settings);
		}
		((TextView) footer.findViewById(R.id.tvLeftMenuItemText)).setTextColor(getResources().getColor(R.color.slidingmenu_textcolor));

		footer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SlitteApp.isKioskMode())
				{
					final String strKioskPassword =
							Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_PASSWORD", "");

					final Dialog dialog = new Dialog(SlitteActivity.this, R.style.DialogStyle);
					dialog.setContentView(R.layout.dialog_tobit_card);
					final TextView tvText = (TextView) dialog.findViewById(R.id.tvText);
					final EditText etEnterPassword =
							(EditText) dialog.findViewById(R.id.etEnterAccountDataLoginName);
					final EditText etRepeatPassword = (EditText) dialog.findViewById(R.id.etEnterAccountDataPassword);

					tvText.setText(SlitteApp.getAppContext().getString(R.string.type_password));
					etEnterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					etRepeatPassword.setVisibility(View.GONE);
					etEnterPassword.setHint(SlitteApp.getAppContext().getString(R.string.kiosk_mode_password));

					// A long press on the prompt text opens the separate kiosk password dialog,
					// whose success also leaves kiosk mode and rebuilds the screen; returning
					// false reports the long click as not consumed.
					tvText.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							Logger.enter();
							new DialogKioskModePassword(SlitteActivity.this).show(new Runnable()
							{
								@Override
								public void run()
								{
									runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{
											SlitteApp.setIsKioskMode(false);
											Preferences.setPreference(SlitteApp.getAppContext(),
													"PREFERENCES_KIOSK_MODE_IS_ACTIVE", SlitteApp.isKioskMode());

											dialog.dismiss();
											reinit(null);

										}
									});

								}
							});
							return false;
						}
					});

					Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
					btnOk.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The entry must equal the stored kiosk password exactly, and an empty
							// field asks again. A match stores kiosk mode off and rebuilds the
							// screen through reinit.
							if (etEnterPassword.getText().length() > 0)
							{
								if (TextUtils.equals(etEnterPassword.getText().toString(), strKioskPassword))
								{
									SlitteApp.setIsKioskMode(false);
									Preferences.setPreference(SlitteApp.getAppContext(),
											"PREFERENCES_KIOSK_MODE_IS_ACTIVE", SlitteApp.isKioskMode());

									// Reinit der MainActivity!
									dialog.dismiss();
									reinit(null);
								}
								else
								{
									Toast.makeText(SlitteActivity.this,
											SlitteApp.getAppContext().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
								}
							}
							else
							{
								Toast.makeText(SlitteActivity.this,
										SlitteApp.getAppContext().getString(R.string.type_password_again), Toast.LENGTH_LONG).show();
							}
						}
					});

					Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
					btnCancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				else
				{
					startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
				}
			}
		});

		m_lvLeftMenu.addFooterView(footer);
	}

	/**
	 * Handles the app's input broadcast off the UI thread: push messages and push registration
	 * requests.
	 */
	public class SlitteBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, final Intent intent)
		{
			Logger.enter();
			// Asynchron verarbeiten
			TaskExecutor.executeAsynchronous(new Runnable()
			{
				@Override
				public void run()
				{
					if (intent.getAction().equals("com.Renrivo.android.slitte.broadcast_input_intent"))
					{
						// Request codes are enum ordinals; values outside the enum's range map to
						// Unknown.
						int iRequestCode = intent.getIntExtra("requestcode", eRequestCodes.Unknown.ordinal());
						eRequestCodes eRequestCode =
								(iRequestCode >= 0 && iRequestCode < eRequestCodes.values().length) ? eRequestCodes
										.values()[iRequestCode] : eRequestCodes.Unknown;
						Logger.i("Broadcast-Request: " + eRequestCode.name());

						if (eRequestCode == eRequestCodes.PushMessage)
						{
							final String strMessage = intent.getStringExtra("message");
							String strType = intent.getStringExtra("type");

							// ignoretapps is a ;-separated list; the push is not shown when the
							// current tab's name, text or id matches an entry, so News;42
							// suppresses it while tab 42 is in front.
							String strIgnoreTapps = intent.getStringExtra("ignoretapps");

							if (strMessage != null && strType != null)
							{
								String[] straIgnoreTapps = null;
								if (strIgnoreTapps != null)
								{
									straIgnoreTapps = strIgnoreTapps.split(";");
								}

								boolean showPush = true;

								if (straIgnoreTapps != null && straIgnoreTapps.length > 0)
								{
									if (m_tlaListedTabs != null)
									{

										Tab currentTab = m_tlaListedTabs.getItem(m_navigationManager.getINSTANCE().getCurrentPosition());

										if (currentTab != null)
										{
											for (String tapp : straIgnoreTapps)
											{
												if (tapp.equalsIgnoreCase(currentTab.getName())
														|| tapp.equalsIgnoreCase(currentTab.getText())
														|| tapp.equalsIgnoreCase(currentTab.getTappID() + ""))
												{
													showPush = false;
													break;
												}

											}
										}
									}
								}

								// Only the first ;-separated part of type selects the action.
								String[] straType = strType.split(";");

								if (straType.length == 0)
								{
									return;
								}

								// These types show the message as a notification 1.5 s later
								// unless suppressed.
								if (straType[0].contains("OrderNotification") || straType[0].equals("1")
										|| straType[0].contains("rss-Tapp") || straType[0].equals("2") || straType[0].equals("GoalNoti") || straType[0].equalsIgnoreCase("ShowTapp"))
								{
									if (showPush)
									{
										// Push Message verzoegert anzeigen
										m_handler.postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strMessage));
											}
										}, 1500l);

									}
								}

								// Types 1, rss-Tapp and 3 also request fresh ticker data.
								if (straType[0].equals("1") || straType[0].contains("rss-Tapp"))
								{
									startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataTypes.Ticker));
								}
								else if (straType[0].equals("3"))
								{
									startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataTypes.Ticker));
								}
								else if (straType[0].equals("PaymentNotification"))
								{
									// PaymentNotification needs at least two parts and, unless
									// suppressed, shows the order notice and the order menu entry.
									try
									{
										if (straType.length >= 2)
										{

											if (showPush)
											{
												EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Bestellung Abgeschickt."));
												EventBus.getInstance().post(new OnShowOrderItemEvent(true));
											}

										}
									}
									catch (NumberFormatException ex)
									{
										ex.printStackTrace();
									}
								}
							}
						}
						else if (eRequestCode == eRequestCodes.PushRegistration)
						{
							// A registration request starts the data service's push registration.
							startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataTypes.PushRegistration));
						}

					}
				}
			});
		}
	}

}
