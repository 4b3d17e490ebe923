/*
 * Extends the platform WebView into a host for tab pages that exchange calls with the native app.
 * loadUrl passes javascript: URLs straight through but rewrites every other URL first: it reads
 * the ## markers, appends pending per-tab extra params, and adds an auth header or a POST token.
 * Native results go back to the page through a registered IValueCallback or, when none is set, by
 * loading "javascript:<function>(<literal>)", and the callback always wins. Event-bus subscribers
 * (login, Bluetooth, NFC card, picture, FTL, network, permissions) are registered in init and in
 * onResume and unregistered in onPause, and most of them hop onto the UI thread. Most methods read
 * their URL, tapp ID and flags from the Tab stored as the view tag.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.IconTextView;
import android.widget.ProgressBar;

import com.Renrivo.android.FTL.FTLManager;
import com.Renrivo.android.FTL.events.OnFTLCallback;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.iconify.IconDrawable;
import com.Renrivo.android.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.events.OnWebViewDebuggingChanged;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabResourceManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.chaynsCall.CaptionButtonCall;
import com.Renrivo.android.slitte.web.chaynsCall.UploadImageCall;
import com.Renrivo.android.slitte.web.chaynsCall.response.AddErrorListenerCallResponse;
import com.Renrivo.android.slitte.web.chaynsCall.response.RegisterNetworkListenerResponse;
import com.google.android.gms.location.LocationListener;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaynsWebView extends WebView {

	/**
	 * Registered through setOnScrollListener; receives the new horizontal and vertical scroll
	 * offsets after each onScrollChanged.
	 */
	public interface OnScrollWebViewCallback {

		void onScroll(int l, int t);

	}

	public static final String	JS_PARAMS_ON_FOCUS		= "onFocus";
	public static final String	JS_PARAMS_ON_LOAD		= "onLoad";
	/**
	 * Request code that the chrome client's file chooser passes to startActivityForResult, so the
	 * chosen file returns to the activity under this code.
	 */
	public static final int		FILECHOOSER_RESULTCODE	= 4;
	public static final int		INTENT_ACTION_BLUETOOTH_ENABLE = 16;

	private ChaynsWebViewClient	m_webViewClient			= null;
	private Activity			mActivity;
	private ChaynsWebChromeClient mWebChromeClient;
	private boolean				m_onRefresh				= false;
	private boolean				m_onFirstLoad			= true;
	/**
	 * m_bNoRefresh is recomputed in reload from the ##refresh## marker; when true, an already
	 * loaded tab is not loaded again.
	 */
	private boolean				m_noRefresh				= true;
	private boolean 			m_documentReadySend 	= false;
	private boolean				m_bLoadOnShow			= false;
	private boolean 			m_isChoosePicture 		= false;
	/**
	 * Set through setForceReloadOnNextLoad and consumed by the next reload that gets past the
	 * token check, which then skips the no-refresh test.
	 */
	private boolean				m_bForceReload			= false;
	private boolean				m_bNoRefresh			= false;
	/**
	 * When true, a Facebook token change is reported to the page by calling FBLoginChanged instead
	 * of reloading the tab.
	 */
	private boolean				m_bFBCallback			= false;
	private boolean				m_isGPSScanning			= false;
	private boolean				m_clearHistory			= false;
	/**
	 * JavaScript run by goBack instead of history navigation. An empty string means none is set;
	 * initURLTabBackEvent sets and clears it.
	 */
	private String				m_strBackJSMethodeName	= "";
	/**
	 * Bare function name, without an argument list, called by invokeJSMethode. It comes from an
	 * onactivate= marker or from setJSMethodeName.
	 */
	private String				m_strJSMethodeName		= null;
	private String				m_fileChooserJSFunction = null;
	private String				m_qrCodeScanFunction	= null;
	/**
	 * Each m_str...Function field names a page function that receives a native result as a
	 * javascript: call. It is used only when the matching IValueCallback field is null.
	 */
	private String				m_strNFCCallbackPersonIDFunction	= null;
	private String				m_strNFCCallbackRfidFunction		= null;
	private boolean				m_bHasInitiateFacebookConnect		= false;
	private String				m_strRequestPermissionsJSFunction	= null;

	private IValueCallback<String> m_callbackRFID;
	private IValueCallback<String> m_callbackPersonID;
	private IValueCallback<String> m_visibleCallback;
	private IValueCallback<String> m_closeInternalCallback;
	private IValueCallback<String> m_fileChooserCallback;
	private IValueCallback<String> m_qrCodeCallback;
	private ICallback			   m_backButtonCallback;
	private FloatingActionButton	m_fabButton;
	private IValueCallback<Float>  m_liveGeoCallback;
	private IValueCallback<RegisterNetworkListenerResponse> m_networkListenerCallback;

	/**
	 * Tokens seen at the last check; reloadBecauseOfFBAccessTokenChanged compares the current
	 * login state against them to detect a change.
	 */
	private String				m_strFBOldAccessTooken				= "";
	private String				m_strWebToken						= null;
	private UploadImageCall.Options				m_fileChooserOptions;

	/** Whether the page is a chayns website */
	private boolean				m_isChaynsWebsite					= false;

	/** If state was restored or created complete new */
	private boolean				m_isRestoredState					= false;

	/**
	 * Listener handed to GPSManager while live location is on; it also clears the scanning flag
	 * after the first fix when scanning is not permanent.
	 */
	private LocationListener 	m_liveGeoListener					= null;
	private boolean 			m_permanentGPSScanning;

	/**
	 * Invoked from the progress handler built in init each time page progress reaches 100.
	 */
	private ICallback 			m_pullToRefreshCallback 			= null;

	/**
	 * True when the last URL contained fullheight=1, or when setFullHeight sets it; it suppresses
	 * the 150px top padding that onResume injects.
	 */
	private boolean				m_fullHeight;

	private ArrayList<String>	m_fbPermissions;

	private IValueCallback<OnFTLCallback> m_ftlCallback;

	/**
	 * Page function for Bluetooth results. Error delivery clears it, so the page must set it again
	 * after an error.
	 */
	private String				m_strBluetoothCallback				= null;

	private IValueCallback<Object> m_bluetoothCallback;
	private IValueCallback<Object> m_bluetoothConnectCallback;
	private IValueCallback<Object> m_bluetoothWriteCallback;

	/**
	 * One-shot receivers of the Bluetooth enabled state; onBluetoothEnabledCallback clears
	 * whichever one it uses.
	 */
	private IValueCallback<Boolean>	m_bluetoothEnabledCallback;
	private String				m_strBluetoothEnabledCallback		= null;
	private String				m_strFTLCallback					= null;

	/**
	 * Console-error listeners keyed by a substring filter, created lazily. Adding a second
	 * listener with the same filter replaces the first.
	 */
	private HashMap<String, IValueCallback<AddErrorListenerCallResponse>> m_errorListeners;

	private OnScrollWebViewCallback m_onScrollCallback;

	/**
	 * All the platform constructors end in init() with no progress bar or icon view, so progress
	 * updates only reach the pull-to-refresh callback, which these constructors leave null.
	 */
	public ChaynsWebView(Context context) {
		super(context);
		init();
	}

	public ChaynsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChaynsWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChaynsWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@SuppressWarnings("deprecation")
	public ChaynsWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
		init();
	}

	/**
	 * Used when the host supplies the progress bar, icon view, floating action button and refresh
	 * callback. The fields are assigned before init runs.
	 */
	public ChaynsWebView(Context context, final IconTextView _imageView, final ProgressBar _progressBar, FloatingActionButton fabButton, ICallback _pulltoRefresh) {
		super(context);
		m_pullToRefreshCallback = _pulltoRefresh;
		m_fabButton = fabButton;
		init(_imageView, _progressBar);
	}

	private void init() {
		init(null, null);
	}

	private void init(final IconTextView _imageView, final ProgressBar _progressBar) {

		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (Activity) getContext();
		// Takes a snapshot of the current Facebook and web tokens, the baseline for later change
		// detection in reloadBecauseOfFBAccessTokenChanged.
		m_strFBOldAccessTooken = LoginManager.getInstance().getFBAccessToken();
		m_strWebToken = LoginManager.getInstance().getWebToken();

		EventBus.getInstance().register(this);

		setBackgroundColor(getResources().getColor(R.color.background_color));
		// The anonymous subclass replaces the base onProgressChanged, so views built here never
		// set the window progress feature. Below 100 it shows and updates the bar; at 100 it hides
		// the bar and fires the refresh callback.
		mWebChromeClient = new ChaynsWebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress < 100) {
					if (_progressBar != null) {
						_progressBar.setVisibility(View.VISIBLE);
						_progressBar.setProgress(progress);
					}
				}
				else {
					if (_progressBar != null) {
						_progressBar.setVisibility(View.GONE);
					}
					if (m_pullToRefreshCallback != null) {
						m_pullToRefreshCallback.callback();
					}
				}
			}
		};

		setWebChromeClient(mWebChromeClient);

		// Software rendering is applied only on API 21 devices whose model name contains "nexus".
		// All other devices keep the default layer type.
		if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) && (Build.MODEL.toLowerCase().contains("nexus"))) {
			super.setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		WebSettings settings = super.getSettings();
		settings.setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11, so the guard keeps older devices from
		// calling it. Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		}
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setGeolocationEnabled(true);
		// The geolocation database and the local database below share the same directory under the
		// app's files folder.
		settings.setGeolocationDatabasePath(this.getContext().getFilesDir().getPath() + "/data/" + this.getContext().getPackageName() + "/databases/");
		settings.setDomStorageEnabled(true);
		// Application cache limit: 1024 * 1024 * 8 = 8,388,608 bytes, i.e. 8 MiB.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		String strAppCachePath = SlitteApp.getAppContext().getCacheDir().getAbsolutePath();
		settings.setAppCachePath(strAppCachePath);
		// features for local data base
		settings.setDatabasePath(getContext().getFilesDir().getPath() + "/data/" + this.getContext().getPackageName() + "/databases/");
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);

		// With false, only the in-memory cache is cleared; cached disk files remain.
		super.clearCache(false);

		super.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		// The web view client receives the activity, this view and the optional icon view; it
		// replaces whatever client the platform constructor installed.
		m_webViewClient = new ChaynsWebViewClient((Activity) getContext(), this, _imageView);
		super.setWebViewClient(m_webViewClient);
	}

	public void onResume() {
		super.onResume();
		// The view registers again on each resume, because onPause unregisters it from both buses.
		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);
		// The FTL manager is initialised only when the page has registered for FTL results, either
		// as a callback or as a function name.
		if (m_strFTLCallback != null || m_ftlCallback != null) {
			FTLManager.getINSTANCE().Initialize(mActivity);
		}

		Tab tab = null;

		if (getTag() != null && getTag() instanceof Tab) {
			tab = (Tab) getTag();
		}

		if (tab != null && tab.isInjectHeader()) {
			if (!isFullHeight()) {
				// Tabs with an injected header get 150px top padding through body CSS unless the
				// page is full height. This runs on every resume.
				this.loadUrl("javascript:(function() { document.body.style.cssText += 'padding-top:150px !important';})()");
			}
		}
	}

	public void onPause() {
		super.onPause();
		// Mirrors onResume: FTL is stopped only when a registration exists.
		if (m_strFTLCallback != null || m_ftlCallback != null) {
			FTLManager.getINSTANCE().StopGame();
		}
		// If either bus reports that this view is not registered, the exception is printed and the
		// pause continues.
		try{
			EventBus.getInstance().unregister(this);
			EventBus.getNotificationInstance().unregister(this);
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);
	}

	@Override
	public void loadUrl(String url) {
		// Every single-argument load, including the javascript: calls made throughout this class,
		// goes through the preprocessing overload with an empty callback.
		loadUrl(url, new ICallback() {

			@Override
			public void callback() {
			}
		});
	}

	/**
	 * Wraps the actual loadUrl method to preprocess the given URL.
	 * 
	 * @param _strUrl
	 */
	public void loadUrl(String _strUrl, ICallback _callback) {
		Logger.enter();

		// javascript: URLs skip all preprocessing. The callback fires right after the URL is
		// handed to WebView, not after the script finishes.
		if (_strUrl != null && _strUrl.toLowerCase().startsWith("javascript:")) {
			super.loadUrl(_strUrl);
			if (_callback != null) {
				_callback.callback();
			}
		}
		else {
			// Any URL containing .pdf anywhere, query included, is wrapped in an embedded Google
			// Docs viewer URL. Only & is escaped, so a.pdf?x=1&y=2 becomes ...&url=a.pdf?x=1%26y=2
			// and the whole query stays inside the url parameter.
			if (_strUrl != null && _strUrl.toLowerCase().contains(".pdf")) {
				_strUrl = "http://docs.google.com/gview?embedded=true&url=" + _strUrl.replace("&", "%26");
			}

			// Any real navigation clears both flags.
			m_onRefresh = false;
			m_onFirstLoad = false;
			if (_strUrl != null) {
				// Markers are separated by ## and each segment is tested case-insensitively. For
				// page##onactivate=show()## the segments are "page" and "onactivate=show()", and
				// the second one yields the function name "show".
				String[] straArgs = _strUrl.split("##");
				if (straArgs != null) {
					for (int i = 0; i < straArgs.length; i++) {

						// The whole segment, for example "captionbutton=Refresh,refresh", goes to
						// initURLTabCaptionButton, which splits it on = and then on the comma.
						if (straArgs[i].toLowerCase().contains("captionbutton=")) {
							String strParams = straArgs[i];
							initURLTabCaptionButton(strParams);
						}
						else if (straArgs[i].toLowerCase().contains("onactivate=")) {
							// Only the text between the first and the second = is kept, so
							// "onactivate=a=b" stores "a".
							String[] straArgs2 = straArgs[i].split("=");
							if (straArgs2 != null) {
								if (straArgs2.length >= 2) {
									setJSMethodeName(straArgs2[1]);
								}
							}
						}
						else if (straArgs[i].toLowerCase().contains("waitcursor=")) {
							// A non-numeric wait cursor value only prints the
							// NumberFormatException; loading continues.
							String[] straArgs2 = straArgs[i].split("=");
							if (straArgs2 != null) {
								if (straArgs2.length >= 2) {
									try {
										if (m_webViewClient != null && m_webViewClient instanceof ChaynsWebViewClient) {
											Integer.parseInt(straArgs2[1]);
										}
									}
									catch (NumberFormatException e) {
										e.printStackTrace();
									}

								}
							}
						}
					}
				}
				// documentready is recognised only when ## delimits it on both sides; fullheight=1
				// matches anywhere in the URL.
				m_documentReadySend = _strUrl.toLowerCase().contains("##documentready##");
				m_fullHeight = _strUrl.toLowerCase().contains("fullheight=1");

				// NFC is switched on only when the ##usenfc## marker is present, the app is the
				// pro variant and the device supports NFC. The event is posted on the UI thread.
				if (_strUrl.toLowerCase().contains("##usenfc##") && SlitteApp.isSlittePro() && StaticMethods.isNFCCompatible(SlitteApp.getAppContext())) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							EventBus.getInstance().post(new OnNFCEvent(true));
						}
					});
				}
				// The header map stays empty unless the authorization header is added below; an
				// empty map is passed to WebView unchanged.
				Map<String, String> header = new HashMap<String, String>();

				Tab tab = null;

				if (getTag() != null && getTag() instanceof Tab) {
					tab = (Tab) getTag();

					String extraParams = SlitteApp.getTappURLParam(tab.getTappID());
					if (extraParams != null) {
						if (_strUrl.contains("?")) {
							_strUrl += "&" + extraParams;
						}
						else {
							_strUrl += "?" + extraParams;
						}
					}
				}

				// The bearer header is sent only over https, only when the tab asks for it, and
				// only while a web token exists.
				if (tab != null && tab.isSendAuthenticationHeader() && _strUrl.toLowerCase().startsWith("https")) {
					if (LoginManager.getInstance().getWebToken() != null) {
						header.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
					}
				}

				// With the same conditions, but with the tab's post flag, the page is requested by
				// POST with the web token as a form field instead of the header. getBytes uses the
				// platform default charset.
				boolean loadPost = tab != null && tab.isLoadPostURL() && _strUrl.toLowerCase().startsWith("https") && LoginManager.getInstance().getWebToken() != null;
				byte[] postData = null;

				if (loadPost) {
					postData = ("TobitAccessToken=" + LoginManager.getInstance().getWebToken()).getBytes();
				}

				boolean bNetPaymentActivatedForKiokMode = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false);
				// Facebook-connect pages are special only outside pro, kiosk and kiosk net-payment
				// mode. Without a Facebook login, the login is started and the URL loads without
				// replaceURLParams. This branch never invokes _callback, so callers that clean up
				// in the callback do not run here.
				if (SlitteApp.isSlittePro() == false && SlitteApp.isKioskMode() == false && bNetPaymentActivatedForKiokMode == false
						&& (_strUrl.toLowerCase().contains("##facebookconnect##") || _strUrl.toLowerCase().contains("##facebook-tobitcardlink##"))) {
					if (LoginManager.getInstance().isFBLoggedIn() == false) {
						LoginManager.getInstance().login(mActivity, true);
						if (loadPost) {
							super.postUrl(_strUrl, postData);
						}
						else {
							super.loadUrl(_strUrl, header);
						}
					}
					else {
						if (loadPost) {
							super.postUrl(SlitteURLHelper.replaceURLParams(_strUrl), postData);
						}
						else {
							super.loadUrl(SlitteURLHelper.replaceURLParams(_strUrl), header);
						}
					}
				}
				else {
					// Regular path: URL params are substituted, the page is loaded by GET or POST,
					// and only then is the callback fired.
					if (loadPost) {
						super.postUrl(SlitteURLHelper.replaceURLParams(_strUrl), postData);
					}
					else {
						super.loadUrl(SlitteURLHelper.replaceURLParams(_strUrl), header);
					}
					if (_callback != null) {
						_callback.callback();
					}
				}
			}
		}
	}

	/**
	 * Wird gerufen sobald Seite aus Cache in ChaynsWebView geladen wurde. Ladet nun die wirkliche URL nach.
	 * 
	 * @param _event
	 */
	public void onLoadFromCacheComplete(OnLoadFromCacheCompleteEvent _event) {
		// Loads the event's URL into the event's own web view, which may be a different instance,
		// only while a network connection exists. Offline, the cached content stays.
		if (_event.getWebView() != null && StaticMethods.hasNetworkConnection(getContext())) {
			_event.getWebView().loadUrl(_event.getURL());
		}
	}

	/**
	 * Wird gerufen wenn JS eine Button in der ActionBar anzeigen will.
	 */
	public void initNewURLTabCaptionButton(CaptionButtonCall _captionButtonCall, NewChaynsRequestHandler _requestHandler) {
		if (_captionButtonCall != null) {
			// Broadcast an ActionBar schicken
			ActionBarWebButtonManager.WebButtonDataHolder dataHolder = ActionBarWebButtonManager.getInstance().new WebButtonDataHolder();
			dataHolder.strButtonText = _captionButtonCall.getName();
			dataHolder.webView = this;
			dataHolder.newCall = _captionButtonCall;
			dataHolder.requestHandler = _requestHandler;
			EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(dataHolder, (Tab) getTag(), true));
		}
		else {
			// Buttons wieder ausblenden wenn keine Parameter dann hide button
			EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab) getTag(), false));
		}
	}

	/**
	 * The icon comes from the text when given, otherwise from the named icon, and otherwise from
	 * the info icon. colorText and _color go through Color.parseColor, which throws
	 * IllegalArgumentException for strings it cannot parse.
	 */
	public void showFabButton(String _text, String _icon, final String _color, String colorText, final ICallback _callback) {
		if (m_fabButton != null) {
			Bitmap icon = null;
			if (_text != null) {
				icon = textAsBitmap(_text,
						getResources().getDimensionPixelSize(R.dimen.fab_content_size), colorText != null ? Color.parseColor(colorText) : Color.WHITE);
			}
			else if (_icon != null) {
				icon = iconAsBitmap(_icon, colorText != null ? Color.parseColor(colorText) : Color.WHITE);
			}
			else {
				icon = iconAsBitmap(Iconify.IconValue.fa_info.name(), colorText != null ? Color.parseColor(colorText) : Color.WHITE);
			}

			if (icon != null) {
				final Bitmap fIcon = icon;
				// The UI work is posted to the button, so callers on any thread are fine. Without
				// a callback the earlier click listener stays attached.
				m_fabButton.post(new Runnable() {

					@Override
					public void run() {
						m_fabButton.setVisibility(View.VISIBLE);
						m_fabButton.setImageBitmap(fIcon);
						if (_color != null) {
							m_fabButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(_color)));
						}
						// Sliding back to translation 0 undoes the offset that hideFabButton
						// applies.
						m_fabButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
						if (_callback != null) {
							m_fabButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									_callback.callback();
								}
							});
						}
					}
				});
			}
		}
	}

	public void hideFabButton() {
		if (m_fabButton != null) {
			m_fabButton.post(new Runnable() {
				@Override
				public void run() {
					// Hiding only moves the button down by its height plus the margin, out of
					// view. The visibility stays VISIBLE, so showFabButton can slide it back.
					m_fabButton.animate().
							translationY(m_fabButton.getHeight() + getResources().getDimensionPixelSize(R.dimen.fab_margin)).
							setInterpolator(new AccelerateInterpolator(2)).
							start();
				}
			});
		}
	}

	/**
	 * Builds a bitmap exactly as large as the text. If ascent is -20.4 and descent 5.3, the
	 * baseline is 20.4 and the height is (int)(26.2) = 26. An empty string measures 0 wide, and
	 * createBitmap rejects a width of 0.
	 */
	private Bitmap textAsBitmap(String text, float textSize, int textColor) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.LEFT);
		float baseline = -paint.ascent(); // ascent() is negative
		int width = (int) (paint.measureText(text) + 0.5f); // round
		int height = (int) (baseline + paint.descent() + 0.5f);
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

	/**
	 * Renders an icon glyph into a square bitmap of fab_content_size. Any exception is printed and
	 * the bitmap built so far is returned: null if creating it failed, blank if drawing failed.
	 */
	private Bitmap iconAsBitmap(String _iconName, final int _color) {
		Bitmap retval = null;

		try {
			Resources res = getResources();
			retval = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.fab_content_size), res.getDimensionPixelSize(R.dimen.fab_content_size), Bitmap.Config.ARGB_8888);

			// An unknown name leaves iconValue null. character() then throws inside draw, and the
			// outer catch absorbs it, which yields a blank bitmap.
			final Iconify.IconValue iconValue = TabResourceManager.getInstance().getFontAwesomeIconName(_iconName);

			IconDrawable iconDrawable = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
				@Override
				public void draw(Canvas canvas) {
					TextPaint paint = new TextPaint();
					paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setUnderlineText(false);
					paint.setColor(_color);
					paint.setAntiAlias(true);

					// The text size equals the drawable's height, so the glyph fills the box
					// vertically before it is centred.
					paint.setTextSize(getBounds().height());
					Rect textBounds = new Rect();
					String textValue = String.valueOf(iconValue.character());
					paint.getTextBounds(textValue, 0, 1, textBounds);
					// Vertical centring. With a bounds height of 48 and glyph bounds top -30 and
					// bottom 6 (height 36), textBottom = 6 + 36 - 6 = 36. The glyph then spans 6
					// to 42, leaving 6 pixels above and below.
					float textBottom = ((getBounds().height() - textBounds.height()) / 2f) + textBounds.height() - textBounds.bottom;
					canvas.drawText(textValue, getBounds().width() / 2f, textBottom, paint);
				}
			}.sizeRes(R.dimen.fab_content_size);

			Drawable drawable = iconDrawable.getCurrent();

			Canvas canvas = new Canvas(retval);
			// Drawing happens inside the try, so failures inside the overridden draw are caught
			// here as well.
			drawable.draw(canvas);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return retval;
	}

	/**
	 * Wird gerufen wenn JS eine Button in der ActionBar anzeigen will.
	 * 
	 * Beispiel: slitte://ShowCaptionButton=Refresh,refresh
	 * 
	 */
	public void initURLTabCaptionButton(String _strParams) {
		Logger.enter();
		if (_strParams != null) {
			String[] straParams = _strParams.split("=");
			if (straParams != null && straParams.length == 1) {
				if (_strParams.toLowerCase().contains("slitte://showcaptionbutton")) {
					// Broadcast an ActionBar schicken
					EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab) getTag(), true));
				}
				else if (_strParams.toLowerCase().contains("slitte://hidecaptionbutton")) {
					// Broadcast an ActionBar schicken
					EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab) getTag(), false));
				}
			}
			if (straParams != null && straParams.length >= 2) {
				String[] straParams2 = straParams[1].split(",");
				// With fewer than two comma-separated values nothing is posted. Only the first two
				// values are used.
				if (straParams2 != null && straParams2.length >= 2) {
					String strButtonText = straParams2[0].replace("\"", "").trim();
					String strJSFunction = straParams2[1].trim();
					String strDecodedButtonText = strButtonText;
					try {
						// Quotes are stripped and the text is URL-decoded, so "Neu%20laden" and
						// "Neu+laden" both become "Neu laden".
						strDecodedButtonText = URLDecoder.decode(strButtonText, "UTF-8");
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
					// Broadcast an ActionBar schicken
					ActionBarWebButtonManager.WebButtonDataHolder dataHolder = ActionBarWebButtonManager.getInstance().new WebButtonDataHolder();
					dataHolder.strButtonText = strDecodedButtonText;
					dataHolder.strMethodeName = strJSFunction;
					dataHolder.webView = this;
					EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(dataHolder, (Tab) getTag(), true));
				}
			}
		}
	}

	@Override
	public boolean canGoBack() {

		// Back is offered whenever a JS back handler or a native back callback is registered, even
		// with an empty history.
		return TextUtils.isEmpty(m_strBackJSMethodeName) == false || m_backButtonCallback != null || super.canGoBack();
	}

	@Override
	public void goBack() {
		Logger.enter();
		// Priority order: page JS handler first, then native callback, then WebView history.
		// Exactly one of them runs.
		if (TextUtils.isEmpty(m_strBackJSMethodeName) == false) {
			super.loadUrl("javascript:" + m_strBackJSMethodeName);
		}
		else if (m_backButtonCallback != null) {
			m_backButtonCallback.callback();
		}
		else if (super.canGoBack()) {
			super.goBack();
		}
	}

	public void initBackButtonCallback(ICallback _callback) {
		m_backButtonCallback = _callback;
	}

	/**
	 * Wird gerufen wenn JS eine Back-Methode haben möchte
	 * 
	 * Beispiel: slitte://ShowBackButton,javascript:goBack() Beispiel: slitte://HideBackButton
	 * 
	 */
	public void initURLTabBackEvent(String _strParams) {
		Logger.enter();
		if (_strParams != null) {
			// Split on commas: only the text between the first and second comma is stored, so a
			// handler containing a comma is cut off there. A single part clears the handler only
			// if it names hidebackbutton.
			String[] straParams = _strParams.split(",");
			if (straParams != null && straParams.length == 1) {
				if (_strParams.toLowerCase().contains("slitte://hidebackbutton")) {
					m_strBackJSMethodeName = "";
				}
			}
			else if (straParams != null && straParams.length >= 2) {
				if (_strParams.toLowerCase().contains("slitte://showbackbutton")) {
					m_strBackJSMethodeName = straParams[1].trim();
				}
			}
		}
	}

	public void setVisibleChangeCallback(IValueCallback<String> _callback) {
		m_visibleCallback = _callback;
	}

	public void setJSMethodeName(String _strJSMethodeName) {
		if (_strJSMethodeName != null) {
			// Everything from the first "(" on is dropped, so "show(1)" is stored as "show". null
			// is stored as null.
			if (_strJSMethodeName.contains("(")) {
				_strJSMethodeName = _strJSMethodeName.substring(0, _strJSMethodeName.indexOf("("));
			}
		}
		m_strJSMethodeName = _strJSMethodeName;
	}

	public void invokeJSMethode(String... _params) {
		Logger.enter();
		String strParams = "";

		// Params are joined with "|", so ("a","b") becomes "a|b" and no params become "". The
		// visible callback takes precedence over the JS function, and nothing happens when neither
		// is set.
		if (TextUtils.isEmpty(m_strJSMethodeName) == false || m_visibleCallback != null) {
			for (int i = 0; i < _params.length; i++) {
				if (i == (_params.length - 1)) {
					strParams += _params[i];
				}
				else {
					strParams += _params[i] + "|";
				}
			}

			Logger.d("javascript:" + m_strJSMethodeName + "(\"" + strParams + "\")");
			if (m_visibleCallback != null) {
				m_visibleCallback.callback(strParams);
			}
			else {
				super.loadUrl("javascript:" + m_strJSMethodeName + "(\"" + strParams + "\")");
			}
		}
	}

	public void setClearHistory(boolean _clearHistory) {
		this.m_clearHistory = _clearHistory;
	}

	public boolean isClearHistory() {
		return m_clearHistory;
	}

	public void setHasInitiateFacebookConnect(boolean _value) {
		this.m_bHasInitiateFacebookConnect = _value;
	}

	public String getFileChooserJSFunction() {
		return m_fileChooserJSFunction;
	}

	public void setQRCodeCallback(IValueCallback<String> _qrCodeCallback) {
		m_qrCodeCallback = _qrCodeCallback;
	}

	public void setQRCodeFunction(String _function) {
		m_qrCodeScanFunction = _function;
	}

	public String getQRCodeFunction() {
		return m_qrCodeScanFunction;
	}

	public void setFBPermissions(ArrayList<String> _permissions) {
		m_fbPermissions = _permissions;
	}

	public ArrayList<String> getFBPermissions() {
		return m_fbPermissions;
	}

	public void setNFCCallbackPersonID(IValueCallback<String> _callback) {
		m_callbackPersonID = _callback;
	}

	public void setNFCCallbackRFID(IValueCallback<String> _callback) {
		m_callbackRFID = _callback;
	}

	public void setNFCCallbackPersonIDFunction(String _function) {
		m_strNFCCallbackPersonIDFunction = _function;
	}

	public void setFullHeight(boolean _fullHeight) {
		this.m_fullHeight = _fullHeight;
	}

	public boolean isFullHeight() {
		return m_fullHeight;
	}

	public String getNFCCallbackPersonIDFunction() {
		return m_strNFCCallbackPersonIDFunction;
	}

	public void setNFCCallbackRfidFunction(String _function) {
		m_strNFCCallbackRfidFunction = _function;
	}

	public String getNFCCallbackRfidFunction() {
		return m_strNFCCallbackRfidFunction;
	}

	/**
	 * The tag must be a Tab; the value is appended to the URL on the tapp's next load.
	 */
	public void setRequestPermissionURLParams(String _value) {
		Tab tab = (Tab) getTag();
		SlitteApp.addTappURLParam(tab.getTappID(), _value);
	}

	public void setRequestPermissionsJSFunction(String _function) {
		this.m_strRequestPermissionsJSFunction = _function;
	}

	public String getRequestPermissionsJSFunction() {
		return m_strRequestPermissionsJSFunction;
	}

	/**
	 * Registering also controls scanning: true starts a Bluetooth scan and false stops it.
	 */
	public void setBluetoothCallback(IValueCallback<Object> _callback, boolean _enable) {
		m_bluetoothCallback = _callback;
		if (_enable) {
			BluetoothManager.getInstance().startScan();
		}
		else {
			BluetoothManager.getInstance().stopScan();
		}
	}

	public void setBluetoothConnectCallback(IValueCallback<Object> _callback) {
		m_bluetoothConnectCallback = _callback;
	}

	public void setBluetoothWriteCallback(IValueCallback<Object> _callback) {
		m_bluetoothWriteCallback = _callback;
	}

	public void setBluetoothCallbackFunction(String _callback) {
		this.setBluetoothCallbackFunction(_callback, false);
	}

	/**
	 * With _onlyCallback true, only the name is stored. Otherwise null stops scanning and a name
	 * starts it.
	 */
	public void setBluetoothCallbackFunction(String _callback, boolean _onlyCallback) {
		this.m_strBluetoothCallback = _callback;
		if (_onlyCallback == false) {
			if (m_strBluetoothCallback == null) {
				BluetoothManager.getInstance().stopScan();
			}
			else {
				BluetoothManager.getInstance().startScan();
			}
		}
	}

	public void setBluetoothEnabledCallback(IValueCallback<Boolean> _callback) {
		m_bluetoothEnabledCallback = _callback;
	}

	public void setBluetoothEnabledCallbackFunction(String _callback) {
		this.m_strBluetoothEnabledCallback = _callback;
	}

	public void setFTLCallback(IValueCallback<OnFTLCallback> _callback) {
		this.m_ftlCallback = _callback;
	}

	public boolean isFTLRegistered() {
		return m_ftlCallback != null || m_strFTLCallback != null;
	}

	public void setFTLCallbackFunction(String _callback) {
		this.m_strFTLCallback = _callback;
	}

	public String getFTLCallbackFunction() {
		return m_strFTLCallback;
	}

	public void addErrorListener(String _filter, IValueCallback<AddErrorListenerCallResponse> _callback) {
		// The map is created on first use; the chrome client skips console checks while it is
		// still null.
		if (m_errorListeners == null) {
			m_errorListeners = new HashMap<>();
		}
		m_errorListeners.put(_filter, _callback);
	}

	public void setNetworkListenerCallback(IValueCallback<RegisterNetworkListenerResponse> _callback) {
		m_networkListenerCallback = _callback;
	}

	/**
	 * Unlike most handlers here, this runs on the posting thread with no hop to the UI thread.
	 */
	@Subscribe
	public void onNetworkChangeEvent(OnNetworkChangeEvent _event) {
		if (m_networkListenerCallback != null && _event != null) {
			m_networkListenerCallback.callback(_event.getResponse());
		}
	}

	@Subscribe
	public void onRequestPermissionsChangedEvent(final OnRequestPermissionsChangedEvent _event) {
		Logger.enter();
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Tab tab = (Tab) getTag();
					String param = SlitteApp.getTappURLParam(tab.getTappID());
					if (param != null) {
						loadUrl(tab.getUrl(), new ICallback() {

							@Override
							public void callback() {
							}
						});
					}

					if (m_strRequestPermissionsJSFunction != null) {
						loadUrl("javascript:" + m_strRequestPermissionsJSFunction + "(" + _event.isSuccess() + ")");
						m_strRequestPermissionsJSFunction = null;
					}

				}
			});
		}
	}

	@Subscribe
	public void onLoggedOutEvent(OnLoggedOutEvent _event) {
		// A logout goes through the token comparison, which reloads the page or notifies it only
		// if a tracked token actually changed.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Tab tab = (Tab) getTag();
					reloadBecauseOfFBAccessTokenChanged(tab);
				}
			});
		}
	}

	@Subscribe
	public void onLoggedInEvent(OnLoggedInEvent _event) {
		// Failed logins are ignored. On success the tab reloads if extra params are pending, and a
		// page-initiated Facebook connect is answered once.
		if (_event.isSuccess()) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Tab tab = (Tab) getTag();
						String param = SlitteApp.getTappURLParam(tab.getTappID());
						if (param != null) {
							loadUrl(tab.getUrl(), new ICallback() {

								@Override
								public void callback() {
								}
							});
						}
					}
				});
			}
			if (m_bHasInitiateFacebookConnect) {
				if (mActivity != null) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String strParams = "";
							String strFacebookId = LoginManager.getInstance().getFBID();
							String strFacebookName = LoginManager.getInstance().getName();

							// The four quoted values ("id","name","user name","0") are joined and
							// then quoted again as a single JS string. The page receives one
							// string such as "\"12\",\"Ann\",\"\",\"0\"", not four arguments.
							// Quotes in the names are escaped first.
							strParams += "\"" + (strFacebookId != null ? strFacebookId : "") + "\"";
							strParams += ",\"" + (strFacebookName != null ? strFacebookName.replace("\"", "\\\"").trim() : "") + "\"";
							strParams += ",\"" + Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "").replace("\"", "\\\"") + "\"";
							strParams += ",\"" + "0" + "\"";

							loadUrl("javascript:facebookLogin(" + toJSStringLiteral(strParams) + ")");
							m_bHasInitiateFacebookConnect = false;
						}
					});
				}
			}
		}
	}

	@Subscribe
	public void onBluetoothDeviceFoundEvent(final OnBluetoothDeviceFoundEvent _event) {
		if (mActivity != null) {
			// The native callback wins. Otherwise the page function receives the device's JSON as
			// an object literal, not as a string.
			if (m_strBluetoothCallback != null || m_bluetoothCallback != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (m_bluetoothCallback != null) {
							m_bluetoothCallback.callback(_event.getDevice());
						}
						else {
							loadUrl("javascript:" + m_strBluetoothCallback + "(" + _event.getDevice().toJSON() + ")");
						}
					}
				});
			}
		}
	}
	@Subscribe
	public void onBluetoothDeviceReadDataEvent(final OnBluetoothDeviceReadDataEvent _event) {
		if (mActivity != null) {
			if (m_strBluetoothCallback != null || m_bluetoothConnectCallback != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The data is also written to the error-level log on every read.
						Logger.e("Bluetooth Data: " + _event.getData());
						if (m_bluetoothConnectCallback != null) {
							m_bluetoothConnectCallback.callback(_event.getData());
						}
						else {
							loadUrl("javascript:" + m_strBluetoothCallback + "(" + toJSStringLiteral(_event.getData()) + ")");
						}
					}
				});
			}
		}
	}

	@Subscribe
	public void onBluetoothErrorEvent(final OnBluetoothErrorEvent _event) {
		if (mActivity != null) {
			// Only the first non-null receiver, in the order connect, scan, write, page function,
			// gets the error and is then cleared. A single event therefore never reaches more than
			// one receiver.
			if (m_strBluetoothCallback != null || m_bluetoothConnectCallback != null || m_bluetoothCallback != null || m_bluetoothWriteCallback != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (m_bluetoothConnectCallback != null) {
							m_bluetoothConnectCallback.callback(_event.getError());
							m_bluetoothConnectCallback = null;
						}
						else if (m_bluetoothCallback != null) {
							m_bluetoothCallback.callback(_event.getError());
							m_bluetoothCallback = null;
						}
						else if (m_bluetoothWriteCallback != null) {
							m_bluetoothWriteCallback.callback(_event.getError());
							m_bluetoothWriteCallback = null;
						}
						else {
							loadUrl("javascript:" + m_strBluetoothCallback + "(" + toJSStringLiteral(_event.getError()) + ")");
							m_strBluetoothCallback = null;
						}
					}
				});
			}
		}
	}

	@Subscribe
	public void onBluetoothEnabledCallback(final OnBluetoothEnabledCallback _event) {
		if (mActivity != null) {
			if (m_strBluetoothEnabledCallback != null || m_bluetoothEnabledCallback != null) {
				// The enabled state is read on the posting thread, before the hop to the UI
				// thread. The page function receives 1 or 0, and the receiver that is used is then
				// cleared.
				final boolean enabled = BluetoothManager.getInstance().isBluetoothEnabled();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (m_bluetoothEnabledCallback != null) {
							m_bluetoothEnabledCallback.callback(enabled);
							m_bluetoothEnabledCallback = null;
						}
						else {
							loadUrl("javascript:" + m_strBluetoothEnabledCallback + "(" + (enabled ? 1 : 0) + ")");
							m_strBluetoothEnabledCallback = null;
						}
					}
				});
			}
		}
	}

	@Subscribe
	public void onFTLCallback(final OnFTLCallback _event) {
		if (mActivity != null) {
			if (m_strFTLCallback != null || m_ftlCallback != null) {
				// The native callback runs directly on the posting thread. Only the page-function
				// path is moved to the UI thread.
				if (m_ftlCallback != null) {
					m_ftlCallback.callback(_event);
				}
				else {
					// Builds {"event":{"code":c,"description":t},"status":{...}} with the same
					// text in both descriptions. A missing event or status omits its key.
					// JSONObject.put with a null value drops the key, so a null text leaves no
					// description.
					final JSONObject retval = new JSONObject();
					if (_event.getEvent() != null) {
						JSONObject event = new JSONObject();
						try {
							event.put("code", _event.getEvent().getValue());
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							event.put("description", _event.getText());
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							retval.put("event", event);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (_event.getStatus() != null) {
						JSONObject status = new JSONObject();
						try {
							status.put("code", _event.getStatus().getValue());
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							status.put("description", _event.getText());
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							retval.put("status", status);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadUrl("javascript:" + m_strFTLCallback + "(" + retval.toString() + ")");
						}
					});
				}
			}
		}
	}

	public void setLoadOnFirstShow(boolean _bLoadOnFirstShow) {
		Logger.enter();

		m_bLoadOnShow = _bLoadOnFirstShow;
	}

	/**
	 * Does nothing without a tab URL or while a picture choice is pending (m_isChoosePicture).
	 * Otherwise it lets the token comparison decide whether to reload.
	 */
	public void facebookReload() {
		Logger.enter();

		Tab tabTag = (Tab) getTag();

		if (tabTag == null) {
			Log.e("reload: ", "Args waren null!");
		}
		else {
			if (TextUtils.isEmpty(tabTag.getUrl())) {
				Log.i("reload: ", "Kein URLTab");
			}
			else {
				if (m_isChoosePicture == false) {
					reloadBecauseOfFBAccessTokenChanged(tabTag);
				}
			}
		}
	}

	public void setForceReloadOnNextLoad(boolean _bForceReload) {
		Logger.enter();

		m_bForceReload = _bForceReload;
	}

	public void reload(boolean _bForceReload) {
		Logger.enter();

		// The activity's tapp mark is cleared on every reload attempt, even one that turns out to
		// be skipped.
		if (mActivity != null && mActivity instanceof SlitteActivity) {
			((SlitteActivity) mActivity).markTapp(false);
		}

		Tab tabTag = null;

		if (getTag() != null) {
			tabTag = (Tab) getTag();
		}

		if (tabTag == null) {
			Log.e("reload: ", "Args waren null!");
		}
		else {
			if (TextUtils.isEmpty(tabTag.getUrl())) {
				Log.i("reload: ", "Kein URLTab");
			}
			else {
				// A token-driven reload or notification ends the call here; the normal reload path
				// does not also run.
				if (reloadBecauseOfFBAccessTokenChanged(tabTag) == false) {

					// Without force, a tab that is already loaded reloads only if its URL contains
					// ##refresh## and not ##norefresh##. "a##refresh##" reloads, while "a" returns
					// early. On API below 11 the skip never applies.
					if (_bForceReload == false && m_bForceReload == false) {
						if (tabTag.getUrl().toLowerCase().contains("##refresh##")) {
							m_bNoRefresh = false;
						}
						else {
							m_bNoRefresh = true;
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							if (tabTag.isUrlLoaded() && (tabTag.getUrl().toLowerCase().contains("##norefresh##") || m_bNoRefresh)) {
								Log.i("reload", "");
								return;
							}
						}
					}

					// The force flag is consumed, and the view is marked so the next page load
					// clears history.
					m_bForceReload = false;
					setClearHistory(true);

					final Tab finalTabTag = tabTag;

					loadUrl(tabTag.getUrl(), new ICallback() {
						@Override
						public void callback() {
							// The pending params are removed once the load is handed off, so they
							// are sent only once. On the Facebook-connect branch of loadUrl the
							// callback does not fire, so the params remain.
							SlitteApp.removeTappURLParam(finalTabTag.getTappID());
						}
					});
				}
			}
		}
	}

	/**
	 * Setzt zusätzliche Parameter für die nächste URL. Es wird nicht die neue URL, sondern nur die Parameter die mit ?
	 * oder & anfangen erwartet.
	 * 
	 * @param _strParams
	 */
	public void setAdditionalParams(String _strParams) {
		Logger.enter();

		Tab tabTag = (Tab) getTag();

		if (tabTag == null) {
			Log.e("setAdditionalParams", "Args waren null!");
		}
		else {
			String strBaseUrl = tabTag.getUrl();
			if (TextUtils.isEmpty(strBaseUrl)) {
				Log.i("setAdditionalParams", "Kein URLTab");
			}
			else {
				if (strBaseUrl.contains("?")) {
					if (_strParams.startsWith("?")) {
						_strParams = "&" + _strParams.substring(1);
					}

				}
				else {
					if (_strParams.startsWith("?") == false) {
						if (_strParams.startsWith("&")) {
							_strParams = _strParams.substring(1);
						}

						_strParams = "?" + _strParams;
					}
				}

				final Tab tab = (Tab) getTag();
				SlitteApp.addTappURLParam(tab.getTappID(), _strParams);
			}
		}
	}

	/**
	 * Falls der FacebookToken bei einem Facebookzugriff geändert wird, muss die Seite nachgeladen werden. Prüft ob
	 * Facebook Token sich geändert hat und lädt im Fall der Fälle neu.
	 * 
	 * @return - True wenn eine Neuladung erfolgt ist
	 */
	private boolean reloadBecauseOfFBAccessTokenChanged(Tab _tabTag) {
		boolean returnValue = false;

		// Stage one: a new, non-null Facebook token replaces the snapshot. A null current token
		// never triggers this stage, so the old snapshot remains.
		if (LoginManager.getInstance().getFBAccessToken() != null &&
		 !LoginManager.getInstance().getFBAccessToken().equals(m_strFBOldAccessTooken)) {
			m_strFBOldAccessTooken = LoginManager.getInstance().getFBAccessToken();

			if (m_bFBCallback) {
				// The token is non-null here, so this branch covers only an empty token. The page
				// is then told with no arguments; otherwise it gets id, name and token as quoted
				// literals. Notifying the page does not count as a reload.
				if (TextUtils.isEmpty(m_strFBOldAccessTooken)) {
					super.loadUrl("javascript:FBLoginChanged()");
				}
				else {
					String fbid = LoginManager.getInstance().getFBID();
					String fbname = LoginManager.getInstance().getName();

					super.loadUrl("javascript:FBLoginChanged(" + toJSStringLiteral(fbid) + ", " + toJSStringLiteral(fbname) + ", " + toJSStringLiteral(m_strFBOldAccessTooken) + ")");
				}
			}
			else if (_tabTag.getUrl().contains("##fbtoken##")) {
				this.loadUrl(_tabTag.getUrl(), new ICallback() {
					
					@Override
					public void callback() {
					}
				});
				returnValue = true;
			}
		}

		if (!returnValue) {
			Tab tag = (Tab) getTag();

			// Stage two applies only to pages flagged through setIsChaynsWebsite. The web token
			// comparison ignores case, and a change to null or from null also reloads.
			if (m_isChaynsWebsite) {

				if ((LoginManager.getInstance().getWebToken() != null && !LoginManager.getInstance().getWebToken().equalsIgnoreCase(m_strWebToken)) ||
				 LoginManager.getInstance().getWebToken() == null && m_strWebToken != null) {
					m_strWebToken = LoginManager.getInstance().getWebToken();
					this.loadUrl(_tabTag.getUrl(), new ICallback() {
						@Override
						public void callback() {
						}
					});
					returnValue = true;
				}
			}
		}

		return returnValue;
	}

	public boolean isGPSPermanentScanning() {
		return m_permanentGPSScanning;
	}

	public void getLiveGeoLocation(boolean _on, boolean _permanent, IValueCallback<Float> _callback) {
		Logger.enter();

		// The callback is stored even when switching off. Turning on without a connected API
		// client sets the flags but registers no listener.
		m_liveGeoCallback = _callback;
		if (_on) {
			m_isGPSScanning = true;
			m_permanentGPSScanning = _permanent;
			if (SlitteApp.isGoogleApiClientConnected()) {
				m_liveGeoListener = new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {
						// Each fix saves longitude and latitude as strings in preferences and
						// passes the speed (Location.getSpeed, metres per second) to the callback.
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(location.getLongitude()));
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(location.getLatitude()));
						if (m_liveGeoCallback != null) {
							m_liveGeoCallback.callback(location.getSpeed());
						}
						if (m_permanentGPSScanning == false) {
							m_isGPSScanning = false;
							GPSManager.getINSTANCE().getLiveLocationData(null, false);
						}
					}
				};
				GPSManager.getINSTANCE().getLiveLocationData(m_liveGeoListener, true);
			}
		}
		else {
			m_isGPSScanning = false;
			m_permanentGPSScanning = false;
			GPSManager.getINSTANCE().getLiveLocationData(null, false);
		}
	}

	public boolean isGPSScanning() {
		return m_isGPSScanning;
	}

	@Subscribe
	public void onProCard(final OnProCardEvent _event) {
		Logger.enter();

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The person-ID receiver gets the stored person's ID, or else the card's RFID,
					// or "" when there is none. Outside pro the person data is cleared after one
					// use. The RFID receiver below is independent, so one card can trigger both.
					if (getNFCCallbackPersonIDFunction() != null || m_callbackPersonID != null) {
						PersonData person = SlitteApp.getPersonData();
						if (person != null) {
							if (m_callbackPersonID != null) {
								m_callbackPersonID.callback(person.getPersonId());
							}
							else {
								loadUrl("javascript:" + getNFCCallbackPersonIDFunction() + "(" + toJSStringLiteral(person.getPersonId()) + ")");
							}
						}
						else {
							String rfid;
							if (_event != null && (_event.getRFID() != null)) {
								rfid = _event.getRFID();
							}
							else {
								rfid = "";
							}
							if (m_callbackPersonID != null) {
								m_callbackPersonID.callback(rfid);
							}
							else {
								loadUrl("javascript:" + getNFCCallbackPersonIDFunction() + "(" + toJSStringLiteral(rfid) + ")");
							}
						}
						if (!SlitteApp.isSlittePro()) {
							SlitteApp.setPersonData(null);
						}
					}
					if (getNFCCallbackRfidFunction() != null || m_callbackRFID != null) {
						String rfid;
						if (_event != null && (_event.getRFID() != null)) {
							rfid = _event.getRFID();
						}
						else {
							rfid = "";
						}
						if (m_callbackRFID != null) {
							m_callbackRFID.callback(rfid);
						}
						else {
							loadUrl("javascript:" + getNFCCallbackRfidFunction() + "(" + toJSStringLiteral(rfid) + ")");
						}
					}
				}
			});
		}
	}

	/**
	 * Called when the WebView debugging preference changes.
	 * 
	 * @param _event
	 */
	@Subscribe
	public void onWebViewDebuggingChanged(OnWebViewDebuggingChanged _event) {
		// setWebContentsDebuggingEnabled is static, so it switches debugging for every WebView in
		// the process, not only this one.
		setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));
	}

	@Subscribe
	public void onChoosePictureEvent(final OnChoosePictureEvent _event) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The native callback takes precedence and is cleared. Otherwise the function gets
				// the URL as a string, or JS null when it is missing, because String.valueOf(null)
				// would send the text "null".
				if (getFileChooserJSFunction() != null || m_fileChooserCallback != null) {
					if (m_fileChooserCallback != null) {
						m_fileChooserCallback.callback(_event.getURL());
						m_fileChooserCallback = null;
					}
					else {
						String loadedURL = "javascript:" + getFileChooserJSFunction() + "(" + toJSStringLiteral(_event.getURL()) + ")";
						if (_event.getURL() == null) {
							loadedURL = "javascript:" + getFileChooserJSFunction() + "(null)";
						}
						loadUrl(loadedURL);
					}
					setFileChooserJSFunction(null);
				}
				// The pending flag is reset on every picture event, even one that no receiver was
				// waiting for.
				m_isChoosePicture = false;

			}
		});

	}

	public void setFileChooserCallback(IValueCallback<String> _callback, UploadImageCall.Options _imageOptions) {
		m_fileChooserCallback = _callback;
		m_fileChooserOptions = _imageOptions;
	}

	public UploadImageCall.Options getImageOptions() {
		return m_fileChooserOptions;
	}

	public void setFileChooserJSFunction(String _function) {
		m_fileChooserJSFunction = _function;
	}

	public void setCloseInternalCallback(IValueCallback<String> _callback) {
		m_closeInternalCallback = _callback;
	}

	public void closeInternalFired(String _object){
		if(m_closeInternalCallback != null){
			m_closeInternalCallback.callback(_object);
		}
	}

	public boolean isSendDocumentReady(){
		return m_documentReadySend;
	}

	public void setIsChoosePicture(boolean _value){
		m_isChoosePicture = _value;
	}

	public void fireQRCodeResult(String _result) {
		// One-shot: the native callback or the page function is cleared after a single result.
		if (m_qrCodeCallback != null) {
			m_qrCodeCallback.callback(_result);
			m_qrCodeCallback = null;
		}
		else {
			super.loadUrl("javascript:" + getQRCodeFunction() + "(" + toJSStringLiteral(_result) + ");");
			setQRCodeFunction(null);
		}
	}

	/**
	 * Builds a JavaScript string literal for the given value to be passed as an argument in a javascript: URL.
	 */
	private static String toJSStringLiteral(Object _value) {
		return JSONObject.quote(String.valueOf(_value)).replace("%", "\\u0025");
	}

	public boolean isNFCEnabled() {
		// NFC counts as on when any of the four person-ID or RFID receivers, callback or function,
		// is registered.
		return getNFCCallbackPersonIDFunction() != null || getNFCCallbackRfidFunction() != null || m_callbackPersonID != null || m_callbackRFID != null;
	}

	public boolean isNFCRfidCallbackOn() {
		return getNFCCallbackRfidFunction() != null || m_callbackRFID != null;
	}

	public boolean isNFCPersonIDCallbackOn() {
		return getNFCCallbackPersonIDFunction() != null || m_callbackPersonID != null;
	}

	/**
	 * Sets extra params of this tapp, appended to its URL on the next load.
	 * @param _extraParams
	 */
	public void setTobitLoginExtraParams(String _extraParams) {
		// The tag must be a Tab; the params are appended to the URL on the tapp's next load.
		Tab tab = (Tab) getTag();
		SlitteApp.addTappURLParam(tab.getTappID(), _extraParams);
	}

	/**
	 * WebApp from CHAYNS?
	 * @param _value
	 */
	public void setIsChaynsWebsite(boolean _value) {
		m_isChaynsWebsite = _value;
	}

	/**
	 * State was restored into WebView
	 * @param _restoredState
	 */
	public void setIsRestoredState(boolean _restoredState) {
		m_isRestoredState = _restoredState;
	}

	/**
	 * State was restored into WebView ?
	 */
	public boolean isRestoredState() {
		return m_isRestoredState;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// The listener is notified after the platform has handled the scroll.
		if (m_onScrollCallback != null) {
			m_onScrollCallback.onScroll(l, t);
		}
	}
	
	public void setOnScrollListener(OnScrollWebViewCallback _listener) {
		m_onScrollCallback = _listener;
	}

	public class ChaynsWebChromeClient extends WebChromeClient {
		private View mVideoProgressView;
		private Bitmap mDefaultVideoPoster;

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			if (mDefaultVideoPoster == null) {
			}
			return mDefaultVideoPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			// The loading view is inflated on first request and the same instance is reused
			// afterwards.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return mVideoProgressView;
		}

		public void onReceivedTitle(WebView view, String title) {
			mActivity.setTitle(title);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			// Maps page progress 0..100 onto the window progress range 0..10000, so 42 becomes
			// 4200.
			mActivity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
		}

		/**
		 * The dialog cannot be cancelled, so the callback is always invoked. retain is false, so
		 * the origin is asked again next time.
		 */
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _iWhich) {
					callback.invoke(origin, _iWhich == DialogInterface.BUTTON_POSITIVE, false);
				}
			};
			new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.geolocation_prompt_text, origin)).setCancelable(false)
					.setPositiveButton(R.string.yes, answer).setNegativeButton(R.string.no, answer).show();
		}

		/** The page's file input: the main screen hands the file picked for request 4 on to the page; elsewhere the WebView's default stays. */
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			if (!(mActivity instanceof SlitteActivity)) {
				return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
			}
			// The single chosen Uri is wrapped in an array; a null Uri, for example after
			// cancelling, is passed on as null. Returning true tells WebView that the callback
			// will be invoked later.
			EventBus.getInstance().post(new OnFileChooserEvent(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value != null ? new Uri[] { value } : null);
				}
			}, null));
			mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), FILECHOOSER_RESULTCODE);
			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Only error-level console messages are checked. Every listener whose filter occurs in
			// the message is called, with column 0 and the message's line and source.
			if (m_errorListeners != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {

				Iterator<Map.Entry<String, IValueCallback<AddErrorListenerCallResponse>>> it = m_errorListeners.entrySet().iterator();
				while (it.hasNext()) {
					final Map.Entry<String, IValueCallback<AddErrorListenerCallResponse>> e = it.next();
					String key = e.getKey();
					if (consoleMessage.message() != null && consoleMessage.message().contains(key)) {
						IValueCallback<AddErrorListenerCallResponse> callback = e.getValue();
						callback.callback(new AddErrorListenerCallResponse(consoleMessage.lineNumber(), 0, consoleMessage.sourceId(), consoleMessage.message()));
					}
				}
			}
			return super.onConsoleMessage(consoleMessage);
		}

	}

}
