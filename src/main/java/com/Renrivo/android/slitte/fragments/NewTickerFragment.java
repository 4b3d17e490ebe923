/*
 * Shows a scrolling list of news entries read from the local news database, topped by a header
 * view that holds pending orders, a personal account QR code, an app update button and two kinds
 * of ad banners. The lifecycle methods build the header and the list, and Otto @Subscribe handlers
 * registered on EventBus re-run the matching refresh: list reload, banner swap, order rows,
 * account section or update check. Database reads run either in background tasks or on the calling
 * thread, and view changes are always pushed to the UI thread. While its section is open, the QR
 * code is regenerated by a chain of delayed handler posts, and each order gets a Timer that
 * deletes it when it expires.
 */
package com.Renrivo.android.slitte.fragments;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.PhotoAlbumImagesActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnShowOrderItemEvent;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.events.OnBannerChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTickerChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.ViewUtils;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewClient;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.widgets.FontFitTextView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Klasse repräsentiert den Ticker.
 */
public class NewTickerFragment extends BaseListFragment implements
        OnScrollListener, OnItemClickListener {
    private int m_iListIndex; // Position des Scrolls des Tickers
    private int m_iTopPix; // Scrollhöhe des Tickers
    /**
     * Adapter currently set on the list. It stays null until the first initList run posts one.
     * initList compares new database rows against its items to decide whether a rebuild is needed,
     * and it copies per-item animation state across.
     */
    private TickerListAdapterDefault m_listAdapter;
    /**
     * Tab parcel read from the arguments in onCreate. It stays null when there are no arguments or
     * the read throws, so every use checks it first. Only its icon is forwarded to the detail
     * screens.
     */
    private Tab m_tab;
    private LayoutInflater m_inflater;
    /**
     * One expiration Timer per order news id, keyed by that id and created lazily by startTimer. A
     * timer task removes its own entry while holding the fragment's monitor, which is the same
     * lock that the synchronized startTimer holds while it writes.
     */
    private LongSparseArray<Timer> m_spaTKWYNewsTimers;

    /**
     * The location id is set once in onCreate. generateQRCode overwrites the person id and
     * timestamp on every generation before it encodes.
     */
    private QRCodeValueGenerator m_qrValueGenerator;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread, where the QR image view
     * is updated. It carries both the delayed generation and the five-minute refresh posts.
     */
    private Handler mHandler;
    private QRCodeUpdater m_qrUpdater; // Aktualisiert den QRCode
    /**
     * Assigned only when the account section is shown. generateQRCode skips its work while this is
     * still null.
     */
    private ImageView m_ivPBAQrCode; // ImageView für den QRCode
    /**
     * Inflated in onActivityCreated. Every header section (orders, account, update, banners) is
     * looked up through it, and the banner tasks check it for null before use.
     */
    private View m_headerView;
    private NewChaynsRequestHandler m_requestHandler; // Verarbeitet
    // Schnittstellenaufrufe
    private int m_displayWidth;

    /**
     * Instanziert die notwendigen Elemente.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's main looper so that later postDelayed calls land on the UI thread.
        mHandler = new Handler(getActivity().getMainLooper());
        m_qrUpdater = new QRCodeUpdater();

        m_qrValueGenerator = new QRCodeValueGenerator();
        // The location id comes from an integer resource and stays fixed for every code this
        // fragment generates.
        m_qrValueGenerator.LocationID = getResources().getInteger(
                R.integer.locationid);

        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Width in pixels, stored once. Image banners are scaled so their width matches this
        // value.
        m_displayWidth = display.getWidth();
        m_inflater = LayoutInflater.from(getActivity());

        // Registers for bus events here, so the @Subscribe methods below start receiving ticker,
        // banner, order, account and update events from the moment the fragment is created.
        EventBus.getInstance().register(this);

        Bundle bundleArgs = getArguments();
        if (bundleArgs != null) {
            // The parcel read is wrapped in try, so a bad argument is only logged and m_tab stays
            // null.
            try {
                m_tab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is inflated without a parent and added to the list here. That happens before
        // initList sets an adapter, which matches the Android rule that header views must be added
        // before setAdapter on older platforms.
        m_headerView = m_inflater.inflate(
                R.layout.fragment_ticker_header, null);

        // Removes dividers and uses a transparent selector so the ticker cards draw without list
        // chrome.
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.list_selector_transparent);
        getListView().addHeaderView(m_headerView);
        getListView().setOnScrollListener(this);

        // Resets the first-ticker-load flag every time the fragment's view is set up.
        Preferences.setPreference(SlitteApp.getAppContext(),
                "PREFERENCES_FIRST_TICKER_LOAD", false);
        // Runs synchronously. The database read happens on this thread, while the adapter itself
        // is attached later through runOnUiThread.
        initList();

        // Fills the header for the first time: both banner loaders start background tasks, and the
        // account section is evaluated by calling its handler with a null event, which the handler
        // never reads.
        showAdBannerPermanent();
        showAdBannerChanged();
        onAccountDataLoaded(null);
    }

    /**
     * Prüft beim Fortsetzen, ob ein Update verfügbar ist.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-checks for an update on each resume with a null event. The handler only reads
        // preferences, so no event data is needed.
        onUpdateAvailable(null);
    }

    /**
     * Stoppt den QRCodeTimer.
     * Wird ausgeführt, wenn die Stop-Methode der Activity aufgerufen wird (z.B. durch Verlassen des Moduls durch den Benutzer oder wenn die Activity durch das System beendet wird.)
     */
    @Override
    public void onStop() {
        super.onStop();
        // Removes pending updater posts so the QR refresh chain stops while the fragment is
        // stopped. The header toggle restarts the chain when the section is expanded again.
        stopQRCodeTimer();
    }

    /**
     * Zeigt die Bestellungen über das Modul PayBySlitte an.
     *
     * @param _event Bus-Event
     */
    @Subscribe
    public void onShowOrderItemEvent(OnShowOrderItemEvent _event) {
        // Can be called from the bus thread or from a Timer thread. Orders are read on the calling
        // thread and only the view work is posted to the UI thread.
        Logger.enter();

        // Skips everything when the fragment is detached, because both the runOnUiThread call and
        // the inflater need an activity.
        final ArrayList<News> orders = DBNewsManager.getInstance().getOrders();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout rlOrderContainer = (RelativeLayout) m_headerView
                            .findViewById(R.id.rlOrderContainer);

                    if (orders != null && orders.size() > 0) {
                        // The container is cleared and rebuilt from scratch on every call, so the
                        // rows always mirror the current database orders, and removed orders
                        // simply stop appearing.
                        rlOrderContainer.removeAllViews();
                        rlOrderContainer.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater
                                .from(getActivity());
                        for (final News news : orders) {
                            View order = inflater.inflate(R.layout.item_news,
                                    null);

                            String strMessage = news.getMessage();
                            String strPickupTime = news.getPickupTime();
                            if (!TextUtils.isEmpty(strMessage)) {
                                if (!TextUtils.isEmpty(strPickupTime)) {
                                    strMessage = strMessage.replace(
                                            strPickupTime, ""
                                                    + strPickupTime);
                                }
                                if (news.getOrderNo() > 0) {
                                    String strOrderNo = Integer.toString(news
                                            .getOrderNo());
                                    strMessage = strMessage.replace(
                                            strOrderNo, ""
                                                    + strOrderNo);
                                }
                            }
                            String strItemText = strMessage;

                            // Every order row gets the same light background, dark text color and
                            // order icon, and the title view is hidden.
                            int iBackgroundColor = SlitteApp.getAppContext().getResources()
                                    .getColor(R.color.Percent80);
                            int iTextColor = SlitteApp.getAppContext().getResources()
                                    .getColor(R.color.text_color_dark);
                            int iIconRes = R.drawable.bestellen_58x58;

                            // Hintergrund, Icon und Textfarbe setzen.
                            order.setBackgroundColor(iBackgroundColor);
                            order.findViewById(R.id.tvTitle).setVisibility(
                                    View.GONE);
                            ((ImageView) order.findViewById(R.id.ivUnreadSign))
                                    .setImageResource(iIconRes);
                            TextView tvMessage = ((TextView) order
                                    .findViewById(R.id.tvText));
                            tvMessage.setTextColor(iTextColor);
                            tvMessage.setText(strItemText);

                            // Klick auf eine Bestellung fragt nach der Stornierung.
                            order.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Tapping an order opens a yes/no dialog whose text includes
                                    // the order number. Only the yes button has a listener; the no
                                    // button gets null.
                                    DialogManager.showYesNoDialog(
                                            getActivity(),
                                            R.string.tkwy_cancel_order_title,
                                            SlitteApp.getAppContext()
                                                    .getString(
                                                            R.string.tkwy_cancel_order_text,
                                                            news.getOrderNo()),
                                            new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // On confirmation the cancel request goes out
                                                    // through the connector first, the local row is then
                                                    // deleted by its _id, and the method calls itself to
                                                    // redraw the container without that order.
                                                    PayBitSystemConnector pbsc = PayBitSystemConnector
                                                            .getInstance();
                                                    // Bestellung über die Schnittstelle stornieren.
                                                    pbsc.tkwyCancelOrderFromTicker(
                                                            getActivity(),
                                                            news.getOrderId());

                                                    // Bestellung aus der lokalen Datenbank löschen
                                                    DBNewsManager
                                                            .getInstance()
                                                            .del("news",
                                                                    "_id"
                                                                            + "="
                                                                            + news.getId());
                                                    // The recursive call re-queries the database and
                                                    // rebuilds every row. The boolean passed in the
                                                    // event is not read by this handler.
                                                    onShowOrderItemEvent(new OnShowOrderItemEvent(false));

                                                }
                                            }, null, true);
                                }
                            });

                            // Timer für die Bestellungen aktivieren.
                            startTimer(news);

                            // ... und die einzelen Bestellungen an den Container (View) anhängen
                            rlOrderContainer.addView(order);
                        }
                    } else {
                        // With no orders (null or empty), only the container is hidden, and its
                        // earlier children stay attached but invisible.
                        rlOrderContainer.setVisibility(View.GONE);
                    }
                }

            });
        }
    }

    /**
     * Zeigt bzw. versteckt die Sektion, bei der der Benutzer seinen persönlichen QRCode (in seinem Konto)
     * zugreifen kann und das PaybyQR-Modul öffnet.
     *
     * @param _event Bus-Event
     */
    @Subscribe
    public synchronized void onAccountDataLoaded(OnAccountDataLoaded _event) {
        // Synchronized on the fragment, the same monitor used by initList and startTimer. The lock
        // covers only the posting, though, because the view work runs later on the UI thread.
        Logger.enter();

        // Returns early on platforms below Gingerbread or when the fragment is detached, which
        // leaves the section in its layout default state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout rlPBAContainer = (RelativeLayout) m_headerView
                        .findViewById(R.id.rlPBAContainer);

                // The section is shown only when the app's account visibility check passes and
                // account data is loaded. Otherwise it is hidden in the else branch.
                if (SlitteApp.checkAccountVisibility()
                        && ActiveCardResManager.getInstance().getAccountData() != null
                        && getActivity() != null) {

                    rlPBAContainer.setVisibility(View.VISIBLE);

                    m_ivPBAQrCode = (ImageView) rlPBAContainer
                            .findViewById(R.id.ivQRCodeWidget);

                    final TextView tvPBAHeader = (TextView) rlPBAContainer
                            .findViewById(R.id.tvPBAHeader);

                    final FontFitTextView tvUserName = (FontFitTextView) rlPBAContainer
                            .findViewById(R.id.tvQRCodeUserName);

                    final View vSection = rlPBAContainer
                            .findViewById(R.id.rlqrCodeSection);

                    final ImageView ivThinOrder_Pfeil = (ImageView) rlPBAContainer
                            .findViewById(R.id.ivThinOrder_Pfeil);

                    // Tints the expand arrow with the same shade used for the order rows.
                    ivThinOrder_Pfeil.setColorFilter(getActivity()
                            .getResources().getColor(R.color.Percent80));

                    vSection.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View _view) {
                            // Turns the currently drawn QR image into PNG bytes at quality 100
                            // through the view's drawing cache. These bytes and the shown user
                            // name are handed to the card activity as extras, so the card shows
                            // exactly what is on screen.
                            m_ivPBAQrCode.buildDrawingCache();
                            Bitmap bmp = m_ivPBAQrCode.getDrawingCache();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bmp.compress(CompressFormat.PNG, 100, stream);
                            byte[] byteArray = stream.toByteArray();


                            Intent cardIntent = new Intent(getActivity(), PayByAppCardActivity.class);
                            cardIntent.putExtra("INTENT_QR_CODE_DATA", byteArray);
                            cardIntent.putExtra("INTENT_USERNAME_DATA", tvUserName.getText().toString());
                            getActivity().startActivity(cardIntent);
                        }


                    });

                    final View vHeader = rlPBAContainer
                            .findViewById(R.id.rlHeader);
                    // The header toggles the QR section. Collapsing rotates the arrow from 90 to 0
                    // degrees over 500 ms, reverses the background transition, sets a normal
                    // typeface and stops the refresh chain. Expanding does the mirror image and
                    // starts the chain.
                    vHeader.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View _view) {
                            if (vSection.getVisibility() == View.VISIBLE) {
                                Logger.e("QR Collapse");
                                ViewUtils.collapse(vSection);

                                RotateAnimation ra = new RotateAnimation(90,
                                        0, Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
                                ra.setDuration(500);
                                // Fill-after keeps the arrow at its final angle once the animation
                                // ends. Without it the arrow would snap back to the layout
                                // rotation.
                                ra.setFillEnabled(true);
                                ra.setFillAfter(true);
                                // The header background must be a TransitionDrawable, because it
                                // is cast on every tap.
                                ivThinOrder_Pfeil.startAnimation(ra);
                                ((TransitionDrawable) vHeader.getBackground())
                                        .reverseTransition(500);
                                tvPBAHeader.setTypeface(null, Typeface.NORMAL);
                                stopQRCodeTimer();
                            } else {
                                Logger.e("QR Expand");
                                ViewUtils.expand(vSection);

                                RotateAnimation ra = new RotateAnimation(0, 90,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
                                ra.setDuration(500);
                                ra.setFillEnabled(true);
                                ra.setFillAfter(true);
                                ivThinOrder_Pfeil.startAnimation(ra);

                                ((TransitionDrawable) vHeader.getBackground())
                                        .startTransition(500);
                                tvPBAHeader.setTypeface(null, Typeface.BOLD);
                                // Starting the timer generates a code 200 ms later and schedules a
                                // refresh every five minutes, so the code carries a recent server
                                // timestamp while it is visible.
                                startQRCodeTimer();

                                // Überprüft, ob das Konto das des Standorts ist.
                                if (ActiveCardResManager.getInstance().getAccountData() != null
                                        && SlitteApp.getSettings() != null
                                        && SlitteApp.getSettings()
                                        .getLocationPersonID() != null
                                        && ActiveCardResManager
                                        .getInstance()
                                        .getAccountData()
                                        .getPersonID()
                                        .equalsIgnoreCase(
                                                SlitteApp
                                                        .getSettings()
                                                        .getLocationPersonID())) {
                                    // If the account's person id matches the location person id
                                    // (compared ignoring case), a location label is shown.
                                    // Otherwise the login name is shown when there is one, and if
                                    // neither applies the text is left unchanged. A minimum size
                                    // of 1.0 lets the text shrink to fit.
                                    tvUserName.setMinTextSize(1.0f);
                                    tvUserName
                                            .setTextOverride(getString(R.string.account_change_account_location));
                                } else if (LoginManager.getInstance()
                                        .getName() != null) {
                                    tvUserName.setMinTextSize(1.0f);
                                    tvUserName.setTextOverride(LoginManager
                                            .getInstance().getName());
                                }
                            }
                        }
                    });

                } else {
                    // Hiding the section does not stop a running QR refresh chain; only the
                    // collapse toggle and onStop do that.
                    rlPBAContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Zeigt bzw. versteckt den Container, welcher die Schaltfläche für autoupdate darstellt.
     *
     * @param _event Bus-Event
     */
    @Subscribe
    public void onUpdateAvailable(OnUpdateAvailableEvent _event) {
        Logger.enter();

        // Returns when the fragment is detached, because both the UI-thread post and the resource
        // lookups need the activity.
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Überprüft, ob ein Update verfügbar ist
                final RelativeLayout rlUpateContainer = (RelativeLayout) m_headerView
                        .findViewById(R.id.rlUpdateContainer);
                // The server version is read from preferences and defaults to 0. With nothing
                // stored, the comparison below fails for any positive installed version code, so
                // the container stays hidden.
                int serverVersion = Preferences.getPreference(
                        SlitteApp.getAppContext(),
                        "PREF_SERVER_APKVERSION", 0);

                // Example: a server version of 42 against an installed version of 41 shows the
                // button when the force flag is set or the app was not installed from the store.
                // An installed version of 42 hides it.
                if (serverVersion > StaticMethods
                        .getVersionCode(SlitteApp.getAppContext())
                        && (Preferences.getPreference(
                        SlitteApp.getAppContext(),
                        "PREF_SERVER_FORCE_SHOW_UPDATE",
                        false) || !SlitteApp.isInstalledFromStore())) {

                    rlUpateContainer.setVisibility(View.VISIBLE);

                    final ProgressBar pbUpdateProgress = (ProgressBar) rlUpateContainer
                            .findViewById(R.id.pbUpdateProgress);

                    rlUpateContainer.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View _view) {
                            // The download starts only when there is a network connection.
                            // Otherwise a short toast shows the update error text.
                            if (StaticMethods.hasNetworkConnection(SlitteApp
                                    .getAppContext())) {

                                // The progress callback may arrive off the UI thread, so it posts
                                // back to the UI thread. Each update shows the bar and sets its
                                // value, and at exactly 100 both the bar and the whole update
                                // container are hidden.
                                APKDownloader downloader = new APKDownloader(
                                        new IValueCallback<Integer>() {

                                            @Override
                                            public void callback(
                                                    final Integer _progress) {
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pbUpdateProgress.setVisibility(View.VISIBLE);
                                                            pbUpdateProgress.setProgress(_progress);
                                                            if (_progress == 100) {
                                                                pbUpdateProgress.setVisibility(View.GONE);
                                                                rlUpateContainer.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });
                                                }

                                            }
                                        });
                                // The file name is built as site_id1 + "-" + site_id2 + ".apk".
                                // For example, resources "a" and "b" produce "a-b.apk".
                                downloader
                                        .execute(getResources().getString(
                                                R.string.site_id1)
                                                + "-"
                                                + getResources().getString(
                                                R.string.site_id2) + ".apk");
                            } else {
                                Toast.makeText(
                                        SlitteApp.getAppContext(),
                                        SlitteApp
                                                .getAppContext()
                                                .getString(
                                                        R.string.ticker_update_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    });
                } else {
                    rlUpateContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Aktualisiert die Liste der Ticker-Einträge
     *
     * @param _event Bus-Event
     */
    @Subscribe
    public void onTickerChangedEvent(OnTickerChangedEvent _event) {
        // Events are ignored while the fragment is not added, so neither cleanup nor a list
        // rebuild runs without an activity.
        if (isAdded()) {

            // Before the rebuild, the creation timestamp of the last listed entry is passed to
            // cleanUpOldNewsEntries as its cut-off. Any exception from the cleanup is logged and
            // the list is still rebuilt.
            ArrayList<News> alNews = DBNewsManager.getInstance().getNews(null,
                    0);
            if (alNews != null) {
                try {
                    if (alNews.size() > 0) {
                        DBNewsManager
                                .getInstance()
                                .cleanUpOldNewsEntries(
                                        alNews.get(alNews.size() - 1)
                                                .getCreationTimestamp());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            }
            // The rebuild runs after the cleanup so that entries removed by it are not shown.
            initList();
        }
    }

    @Subscribe
    public void onBannerChangedEvent(OnBannerChangedEvent _event) {
        // Any banner change refreshes both the rotating banner and the permanent banners, because
        // the event does not say which kind changed.
        showAdBannerChanged();
        showAdBannerPermanent();
    }

    /**
     * @param _news Projekt bzw. Ticker Info
     * @return false, wenn eine vorhandene Url nicht verarbeitet wurde, sonst true
     */
    private boolean handleItemURL(News _news) {
        if (!TextUtils.isEmpty(_news.getUrl())) {
            if (_news.getUrl().startsWith("slitte://")
                    || _news.getUrl().startsWith("chayns://")) {
                if (m_requestHandler == null) {
                    m_requestHandler = new NewChaynsRequestHandler(getActivity(),
                            null);
                }
                // The whole URL string is handed over unchanged, and the request handler decides
                // what the call does.
                m_requestHandler.chaynsCall(_news.getUrl());
            } else if (_news.getType() == 80) {
                Intent intent = new Intent(getActivity(),
                        WebDetailActivity.class);
                intent.putExtra("INTENT_EXTRA_NEWS_DATA", _news);
                if (m_tab != null) {
                    intent.putExtra("INTENT_EXTRA_TAPP_ICON", m_tab
                            .getIcon());
                }
                getActivity().startActivity(intent);
            } else {
                // Only this branch reports the URL as unhandled. onItemClick then opens the detail
                // screen itself, while banner taps ignore the result and do nothing further.
                return false;
            }
        }

        return true;
    }

    /**
     * Zeigt die permanenten Werbebanner an.
     */
    private void showAdBannerPermanent() {
        Logger.enter();
        // The database read runs in doInBackground and all view work runs in onPostExecute on the
        // UI thread. The empty string argument is not used by the task.
        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, ArrayList<News>>() {

            @Override
            protected ArrayList<News> doInBackground(String... params) {
                return DBNewsManager.getInstance().getAdBannersPermanent();
            }

            @Override
            protected void onPostExecute(ArrayList<News> _permanentBanner) {
                // The header may not exist yet if a banner event arrives early, so the whole
                // update is skipped in that case.
                if (m_headerView != null) {
                    LinearLayout llAdBannerPermanentContainer = (LinearLayout) m_headerView
                            .findViewById(R.id.llAdBannerPermanentContainer);

                    if (_permanentBanner != null && _permanentBanner.size() > 0) {
                        llAdBannerPermanentContainer.setVisibility(View.VISIBLE);

                        // For each banner from the database, the existing children tagged with
                        // News are scanned. A child with the same id marks the banner as already
                        // shown, and children whose News is not in the new list (by contains,
                        // which uses News.equals) are collected for removal.
                        for (final News news : _permanentBanner) {
                            boolean exists = false;

                            // Remove unused Views
                            ArrayList<Integer> removeIndexes = new ArrayList<Integer>();
                            // The scan goes on past the child with the same id, so children
                            // after a match are checked for removal too.
                            for (int i = 0; i < llAdBannerPermanentContainer
                                    .getChildCount(); i++) {
                                View child = llAdBannerPermanentContainer.getChildAt(i);

                                if (child != null && child.getTag() != null
                                        && child.getTag() instanceof News) {
                                    News childNews = (News) child.getTag();
                                    if (childNews.getId() == news.getId()) {
                                        exists = true;
                                    } else {
                                        if (!_permanentBanner
                                                .contains(childNews)) {
                                            removeIndexes.add(i);
                                        }
                                    }
                                }
                            }

                            // Von hinten entfernen, damit die übrigen Indizes gültig bleiben
                            for (int r = removeIndexes.size() - 1; r >= 0; r--) {
                                // Removing by index from the highest to the lowest keeps the lower
                                // indexes valid. For example, with indexes [1, 3] the child at 3
                                // is removed first, then the child at 1.
                                llAdBannerPermanentContainer.removeViewAt(removeIndexes.get(r));
                            }

                            // Only banners that are not already present are inflated, so banners
                            // that are already shown keep their views and do not reload or replay
                            // their slide-in.
                            if (!exists) {
                                View banner;
                                // Web banners are built only while an activity exists, since the
                                // web view needs it. Without an activity the banner falls back to
                                // the image layout.
                                if (news.IsAdBannerWebView()
                                        && getActivity() != null) {
                                    banner = m_inflater.inflate(
                                            R.layout.item_ad_banner_webview,
                                            null);
                                    ChaynsWebView webView = new ChaynsWebView(
                                            getActivity());
                                    // A Tab holding the banner URL is set as the web view's tag,
                                    // next to the web view client that is built for it.
                                    Tab tab = new Tab();
                                    tab.setUrl(news.getUrl());
                                    webView.setTag(tab);
                                    webView.setWebViewClient(new ChaynsWebViewClient(
                                            getActivity(), webView, null));

                                    // Only http or https URLs are loaded, and only while there is
                                    // a network connection. Otherwise an empty web view with
                                    // default layout params is still added to the container.
                                    if (news.getUrl() != null
                                            && (news.getUrl().startsWith(
                                            "http://") || news
                                            .getUrl().startsWith(
                                                    "https://"))
                                            && StaticMethods
                                            .hasNetworkConnection(SlitteApp
                                                    .getAppContext())) {
                                        webView.loadUrl(SlitteURLHelper
                                                .replaceURLParams(news.getUrl()));

                                        webView.setLayoutParams(new LayoutParams(
                                                LayoutParams.FILL_PARENT,
                                                LayoutParams.FILL_PARENT));
                                        LinearLayout.LayoutParams params = (LayoutParams) webView
                                                .getLayoutParams();

                                        // A stored height of zero or below falls back to 150
                                        // before pxToDp converts it. For example, 0 becomes 150
                                        // and then the converted value.
                                        int height = news
                                                .getAdBannerWebViewHeight();
                                        if (height <= 0)
                                            height = 150;

                                        params.height = StaticMethods
                                                .pxToDp(height);
                                        webView.setLayoutParams(params);
                                    }

                                    LinearLayout container = (LinearLayout) banner
                                            .findViewById(R.id.adBannerWebViewContainer);
                                    container.addView(webView);
                                } else {
                                    banner = m_inflater.inflate(
                                            R.layout.item_ad_banner, null);

                                    ImageView imageView = (ImageView) banner
                                            .findViewById(R.id.ivItemAdBannerImage);
                                    final View viewToAnimate = banner
                                            .findViewById(R.id.rlForAnimation);

                                    // The image height defaults to 200 when there is no image.
                                    // Otherwise it is scaled to the full display width: a display
                                    // 1080 wide with a 540 x 200 image gives xScale 2.0 and a
                                    // height of 400.
                                    int finalHeight = 200;
                                    if (news.getImageUrls() != null
                                            && news.getImageUrls().size() > 0) {

                                        float xScale = (float) m_displayWidth
                                                / news.getImageUrls().get(0)
                                                .getWidth();

                                        int height = (int) (news.getImageUrls()
                                                .get(0).getHeight() * xScale);

                                        finalHeight = height;
                                        LayoutParams params = (LayoutParams) imageView
                                                .getLayoutParams();
                                        params.height = height;
                                        imageView.setLayoutParams(params);
                                    }

                                    if (news != null && news.getImageUrls() != null && !news.getImageUrls().isEmpty() && news.getImageUrls().get(0) != null) {
                                        // The image is loaded from the first image URL only when
                                        // that entry exists and is not null, and the loader fills
                                        // the already-sized view.
                                        NewImageLoader.getINSTANCE().loadImage(news.getImageUrls().get(0).getURL(), imageView);
                                    }

                                    // Slides the content from -finalHeight down to 0 over 350 ms.
                                    // For example, with the 400 px image above it starts 400 px
                                    // above its final place.
                                    Animation ani = new TranslateAnimation(
                                            Animation.ABSOLUTE, 0,
                                            Animation.ABSOLUTE, 0,
                                            Animation.ABSOLUTE, -finalHeight,
                                            Animation.ABSOLUTE, 0);
                                    ani.setDuration(350);
                                    viewToAnimate.startAnimation(ani);

                                    // A tap passes the banner to handleItemURL and ignores its
                                    // result, so a banner with an ordinary URL that is not type 80
                                    // does nothing when tapped.
                                    banner.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View _view) {
                                            handleItemURL(news);
                                        }
                                    });
                                }
                                // The News tag is what the next refresh matches by id to decide
                                // whether a banner already exists or must be removed.
                                banner.setTag(news);
                                llAdBannerPermanentContainer.addView(banner);
                            }
                        }
                    } else {
                        // A null or empty result hides the container but keeps its children. They
                        // are matched again once banners return.
                        llAdBannerPermanentContainer.setVisibility(View.GONE);
                    }
                }
            }
        }, "");
    }

    /**
     * Zeigt den wechselnden Werbebanner an.
     */
    public void showAdBannerChanged() {
        Logger.enter();
        // doInBackground finds the banner that is currently shown by taking the News tag of the
        // first tagged child in the change container, and then decides from the database count
        // which banner should be shown next.
        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, News>() {

            @Override
            protected News doInBackground(String... params) {

                if (m_headerView != null) {
                    LinearLayout llAdBannerChangeContainer = (LinearLayout) m_headerView
                            .findViewById(R.id.llAdBannerChangeContainer);

                    News news = null;
                    for (int i = 0; i < llAdBannerChangeContainer
                            .getChildCount(); i++) {
                        View child = llAdBannerChangeContainer.getChildAt(i);

                        if (child != null && child.getTag() != null
                                && child.getTag() instanceof News) {
                            news = (News) child.getTag();
                            break;
                        }
                    }

                    // Example decisions: a count of 3 fetches a different banner relative to the
                    // current one; a count of 1 with nothing shown fetches that one banner; a
                    // count of 1 with a banner shown keeps the current one; a count of 0 returns
                    // null, which hides the container.
                    int dbBannersCount = DBNewsManager.getInstance()
                            .getAdBannerChangedCount();
                    if (dbBannersCount > 1 || dbBannersCount == 1 && news == null) {
                        // Get new Changed!
                        return DBNewsManager.getInstance().getAdBannerChanged(
                                news);
                    } else if (dbBannersCount == 1) {
                        // if only one in db and the shown one is that one
                        // => do nothing
                        return news;
                    } else {
                        // Remove Changed!
                        return null;
                    }
                }
                // Reached when the header does not exist yet. Returning null then only means that
                // onPostExecute also skips its work.
                return null;
            }

            @Override
            protected void onPostExecute(final News _changedBanner) {
                if (m_headerView != null) {
                    LinearLayout llAdBannerChangeContainer = (LinearLayout) m_headerView
                            .findViewById(R.id.llAdBannerChangeContainer);

                    // A null result hides the container, which happens when the database holds no
                    // rotating banner.
                    if (_changedBanner != null) {
                        llAdBannerChangeContainer.setVisibility(View.VISIBLE);

                        // Über Container um zu überprüfen ob die Daten bereits
                        // dargestellt sind.
                        boolean exists = false;
                        // If the chosen banner is already displayed, matched by id, nothing is
                        // rebuilt, so the banner keeps its loaded state and does not animate
                        // again.
                        for (int i = 0; i < llAdBannerChangeContainer
                                .getChildCount(); i++) {
                            View child = llAdBannerChangeContainer.getChildAt(i);

                            if (child != null && child.getTag() != null
                                    && child.getTag() instanceof News) {
                                News childNews = (News) child.getTag();
                                if (childNews.getId() == _changedBanner.getId()) {
                                    exists = true;
                                    break;
                                }
                            }
                        }

                        // Otherwise every old child is removed before the new banner is added, so
                        // at most one rotating banner is visible at a time.
                        if (!exists) {
                            // Bisherigen Banner entfernen
                            llAdBannerChangeContainer.removeAllViews();

                            View banner;
                            if (_changedBanner.IsAdBannerWebView()) {
                                banner = m_inflater.inflate(
                                        R.layout.item_ad_banner_webview, null);
                                ChaynsWebView webView = new ChaynsWebView(
                                        getActivity());
                                Tab tab = new Tab();
                                tab.setUrl(_changedBanner.getUrl());
                                webView.setTag(tab);
                                webView.setWebViewClient(new ChaynsWebViewClient(
                                        getActivity(), webView, null));

                                if (_changedBanner.getUrl() != null
                                        && (_changedBanner.getUrl().startsWith(
                                        "http://") || _changedBanner
                                        .getUrl().startsWith(
                                                "https://"))
                                        && StaticMethods
                                        .hasNetworkConnection(SlitteApp
                                                .getAppContext())) {
                                    webView.loadUrl(SlitteURLHelper
                                            .replaceURLParams(_changedBanner.getUrl()));

                                    webView.setLayoutParams(new LayoutParams(
                                            LayoutParams.FILL_PARENT,
                                            LayoutParams.FILL_PARENT));
                                    LinearLayout.LayoutParams params = (LayoutParams) webView
                                            .getLayoutParams();

                                    int height = _changedBanner
                                            .getAdBannerWebViewHeight();
                                    // Uses the same 150 fallback and pxToDp conversion as the
                                    // permanent web banners.
                                    if (height <= 0)
                                        height = 150;
                                    params.height = StaticMethods
                                            .pxToDp(height);
                                    webView.setLayoutParams(params);
                                }

                                LinearLayout container = (LinearLayout) banner
                                        .findViewById(R.id.adBannerWebViewContainer);
                                container.addView(webView);
                            } else {
                                banner = m_inflater.inflate(
                                        R.layout.item_ad_banner, null);

                                ImageView imageView = (ImageView) banner
                                        .findViewById(R.id.ivItemAdBannerImage);

                                final View viewToAnimate = banner.findViewById(R.id.rlForAnimation);

                                // Uses the same sizing as the permanent image banners: the default
                                // is 200, or the image height scaled by the display width divided
                                // by the image width.
                                int finalHeight = 200;
                                if (_changedBanner.getImageUrls() != null
                                        && _changedBanner.getImageUrls().size() > 0) {

                                    float xScale = (float) m_displayWidth
                                            / _changedBanner.getImageUrls()
                                            .get(0).getWidth();
                                    int height = (int) (_changedBanner
                                            .getImageUrls().get(0).getHeight() * xScale);

                                    finalHeight = height;
                                    LayoutParams params = (LayoutParams) imageView
                                            .getLayoutParams();
                                    params.height = height;
                                    imageView.setLayoutParams(params);
                                }
                                if (_changedBanner != null && _changedBanner.getImageUrls() != null && !_changedBanner.getImageUrls().isEmpty() && _changedBanner.getImageUrls().get(0) != null) {
                                    NewImageLoader.getINSTANCE().loadImage(_changedBanner.getImageUrls().get(0).getURL(), imageView);
                                }


                                // Uses the same 350 ms slide-in from -finalHeight as the permanent
                                // banners, so a newly rotated banner drops into place.
                                Animation ani = new TranslateAnimation(
                                        Animation.ABSOLUTE, 0,
                                        Animation.ABSOLUTE, 0,
                                        Animation.ABSOLUTE, -finalHeight,
                                        Animation.ABSOLUTE, 0);
                                ani.setDuration(350);
                                viewToAnimate.startAnimation(ani);

                                // A tap hands the banner to handleItemURL. Its boolean result is
                                // not used here.
                                banner.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        handleItemURL(_changedBanner);
                                    }
                                });

                            }
                            // The tag lets the next call find this banner as the one currently
                            // shown and pass it to getAdBannerChanged.
                            banner.setTag(_changedBanner);
                            llAdBannerChangeContainer.addView(banner);
                        }
                    } else {
                        llAdBannerChangeContainer.setVisibility(View.GONE);
                    }
                }
            }
        }, "");
    }

    /**
     * Generiert nach der angegebenen Verzögerung ein QRCode-Bild für den
     * Benutzer und zeigt es an.
     */
    public void generateQRCode(long _delay) {
        // Waits _delay ms on the main handler, and at that point requires both account data and
        // the QR image view. The UTC time is fetched from TimeManager in a background task, and
        // onPostExecute fills the generator and draws the code.
        Logger.enter();

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ActiveCardResManager.getInstance().getAccountData() != null
                        && m_ivPBAQrCode != null) {
                    TaskExecutor.executeAsyncTask(
                            new AsyncTask<String, Void, Long>() {

                                @Override
                                protected Long doInBackground(String... params) {
                                    return TimeManager.getInstance()
                                            .getUTCTime();
                                }

                                @Override
                                protected void onPostExecute(Long _value) {
                                    m_qrValueGenerator.PersonID = ActiveCardResManager
                                            .getInstance().getAccountData()
                                            .getPersonID();
                                    // The fetched UTC time becomes part of the encoded value, so
                                    // each regeneration yields a new code for the same person.
                                    m_qrValueGenerator.Timestamp = _value;

                                    // The bitmap is 400 x 400, or 200 x 200 on platforms below
                                    // Honeycomb.
                                    int width = 400;
                                    int height = 400;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                        width = 200;
                                        height = 200;
                                    }
                                    m_ivPBAQrCode.setImageBitmap(BarcodeUtils
                                            .createQRCode(m_qrValueGenerator
                                                    .encodeForAccount(), width,
                                                    height));
                                }
                            }, "");

                } else {
                    // Without account data or an image view, only an error is logged and no code
                    // is drawn.
                    Logger.e("Account QRCode konnte nicht erstellt werden.");
                }
            }
        }, _delay);
    }

    /**
     * Erzeugt den QRCode und plant dessen Erneuerung nach fünf Minuten.
     */
    public void startQRCodeTimer() {
        // Generates a code 200 ms from now and posts the updater after 300000 ms, which is five
        // minutes. The updater calls this method again, so every run regenerates and re-posts.
        // Each call adds one more pending updater post.
        Logger.enter();
        generateQRCode(200);
        if (mHandler != null && m_qrUpdater != null) {
            mHandler.postDelayed(m_qrUpdater, 300000);
        }
    }

    /**
     * Stoppt den QRCode-Timer.
     */
    public void stopQRCodeTimer() {
        Logger.enter();
        // removeCallbacks drops every pending post of the updater at once. A generation already
        // posted by generateQRCode is a separate runnable and still runs.
        if (mHandler != null && m_qrUpdater != null) {
            mHandler.removeCallbacks(m_qrUpdater);
        }
    }

    /**
     * Updatet die View des Tickers.
     */
    private synchronized void initList() {
        // Synchronized on the fragment. The database read happens on the calling thread, and only
        // the adapter swap is posted to the UI thread.
        Logger.enter();
        ArrayList<News> newList = DBNewsManager.getInstance().getNews(null, 0);

        // Erzeugt PlatzhalterBlöcke
        if (newList.size() == 0) {
            // An empty result is filled with ten references to the same placeholder News, so the
            // list shows placeholder cards until real entries arrive.
            News placeHolder = new News();
            placeHolder.setIsPlaceholder(true);
            newList.add(placeHolder);
            newList.add(placeHolder);
            newList.add(placeHolder);
            newList.add(placeHolder);
            newList.add(placeHolder);
            newList.add(placeHolder);
            newList.add(placeHolder);
            newList.add(placeHolder);
            newList.add(placeHolder);
            newList.add(placeHolder);
        }

        boolean bFound = false;
        boolean bHasAdded = false;
        // Without an existing adapter the list is always rebuilt.
        if (m_listAdapter == null || newList == null || getListView() == null) {
            bHasAdded = true;
        } else {
            // The old item count is the adapter count minus the header count. For example, one
            // header and an adapter count of 11 give old = 10, and a new list of 12 triggers a
            // rebuild.
            int index = getListView().getHeaderViewsCount();
            int old = 0;
            if (m_listAdapter != null) {
                old = m_listAdapter.getCount() - index;
            }
            int newSize = newList.size();
            if (old != newSize) {
                bHasAdded = true;
            }

            // Each new entry is looked up by id among the adapter's items. A match copies the
            // animated flag and the event start time onto the new object, and an id with no match
            // marks the list as changed.
            for (News newsNew : newList) {
                if (m_listAdapter != null) {
                    for (int i = 0; i < m_listAdapter.getCount(); i++) {
                        if (newsNew.getId() == m_listAdapter.getItem(i).getId()) {
                            newsNew.setHasAnimated(m_listAdapter.getItem(i)
                                    .isHasAnimated());
                            newsNew.setEventStartTime(m_listAdapter.getItem(i)
                                    .getEventStartTime());
                            bFound = true;
                            break;
                        }
                    }
                }
                if (!bFound) {
                    bHasAdded = true;
                }
                bFound = false;
            }
        }

        // When the count is unchanged and every id already exists, no new adapter is set and the
        // fresh list is discarded, so the current adapter stays on screen.
        if (bHasAdded) {
            // Legt den ListenEintrag für den Ticker fest
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {

                        // The scroll position is saved before the adapter swap and restored after
                        // it. Without this, setListAdapter would jump the list back to the top
                        // during every update.
                        saveScrollPosition();
                        m_listAdapter = new TickerListAdapterDefault(
                                getActivity(), newList);
                        m_listAdapter.setNotifyOnChange(true);
                        setListAdapter(m_listAdapter);
                        getListView().setOnItemClickListener(NewTickerFragment.this);
                        restoreScrollPosition();
                        // Only on product devices, an OnTakeASelfie event is posted after each
                        // rebuild. isReadyFroScreenshot reports whether real entries are shown
                        // yet.
                        if (SlitteApp.isProductDevice()) {
                            EventBus.getInstance().post(new OnTakeASelfie());
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates at most one expiration Timer per order id. Calls for an id that is already scheduled
     * are ignored, so redrawing the orders every time does not stack timers.
     */
    private synchronized void startTimer(final News _news) {
        Logger.enter();

        if (_news != null) {
            final long lNewsId = _news.getId();
            if (m_spaTKWYNewsTimers == null) {
                m_spaTKWYNewsTimers = new LongSparseArray<Timer>();
            }
            if (m_spaTKWYNewsTimers.get(lNewsId) == null) {
                // The expiration timestamp is treated as seconds and multiplied by 1000 to get
                // milliseconds. For example, 120 becomes 120000 ms after the epoch.
                // java.util.Timer runs a task whose time has already passed right away.
                final long lTimestamp = _news.getExpirationTimestamp() * 1000L;
                Timer timer = new Timer("News-Timer OrderNo: "
                        + _news.getOrderNo());
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Timer timer;
                        // Takes the same monitor as startTimer, so a task that fires immediately
                        // waits until put has stored its timer before it reads and removes the
                        // entry.
                        synchronized (NewTickerFragment.this) {
                            timer = m_spaTKWYNewsTimers.get(lNewsId);
                            m_spaTKWYNewsTimers.remove(lNewsId);
                        }
                        StaticMethods.stopTimer(timer);
                        // After its timer is stopped, the expired order is deleted from the news
                        // table by its _id.
                        DBNewsManager.getInstance().del("news",
                                "_id" + "=" + lNewsId);
                        // Redraws the order rows from the database. The handler posts to the UI
                        // thread itself, so calling it from this Timer thread is fine.
                        onShowOrderItemEvent(new OnShowOrderItemEvent(false));
                    }
                }, new Date(lTimestamp));
                // Recorded so later calls for the same id see the pending timer and skip.
                m_spaTKWYNewsTimers.put(lNewsId, timer);
            }
        }
    }

    /**
     * Speichert die aktuelle Scrollposition des Tickers. Dies wird z.B. beim
     * Initialisieren des tickers benötigt, um ohne das Nutzerverhalten
     * einzuschränken diesen zu Updaten.
     */
    private void saveScrollPosition() {

        Logger.enter();
        try {

            // Saves only when the list has visible children. Otherwise the previously saved values
            // stay and are restored again.
            if (getListView() != null && getListView().getChildCount() > 0) {
                m_iListIndex = getListView().getFirstVisiblePosition();
                View v = getListView().getChildAt(0);
                // Stores the pixel offset of the first visible child, which is negative when it is
                // partly scrolled off the top. setSelectionFromTop uses this offset to put the row
                // back at the same spot.
                m_iTopPix = (v == null) ? 0 : v.getTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Stellt die aktuelle Scrollposition des Tickers wieder her. Dies wird z.B. beim Initialisieren des Tickers benötigt, um ohne das Nutzerverhalten einzuschränken diesen zu Updaten.
     */
    private void restoreScrollPosition() {
        Logger.enter();
        try {
            // Ticker auf die letzte bekannte Position zurücksetzen.
            if (getListView() != null) {
                // Restores the saved index and offset onto the list with the new adapter.
                getListView().setSelectionFromTop(m_iListIndex, m_iTopPix);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Erneuert den QRCode in festen Intervallen.
     */
    private class QRCodeUpdater implements Runnable {
        /**
         * Posted on the main handler by startQRCodeTimer. Each run calls startQRCodeTimer again,
         * which redraws the code and re-posts this updater, forming the five-minute chain that
         * stopQRCodeTimer breaks.
         */
        @Override
        public void run() {
            Logger.enter();
            startQRCodeTimer();
        }
    }

    /**
     * Event Handler für das Antippen von Elementen im Ticker.
     */
    @Override
    public void onItemClick(AdapterView<?> _parent,
                            final View _view, int _iPosition, long _id) {
        // Taps are ignored entirely without a network connection. Taps on header positions are
        // only logged, and list positions are shifted by the header count to index the adapter.
        Logger.enter();
        if (!StaticMethods
                .hasNetworkConnection(SlitteApp.getAppContext())) {
            return;
        }

        if (_iPosition < getListView().getHeaderViewsCount()) {
            Logger.d("Klick auf das Image");
        } else if (_iPosition <= m_listAdapter.getCount()) {
            final News finalNews = m_listAdapter.getItem(_iPosition
                    - getListView().getHeaderViewsCount());

            // Placeholder entries are not clickable, so the empty-state cards never open anything.
            if (finalNews.isPlaceholder()) {
                return;
            }

            // Modul, das auf das Antippen reagiert
            switch (finalNews.getType()) {
                default:
                    // The default case covers every type except 90. When handleItemURL does not
                    // handle the entry, the detail screen opens with a click animation on the card
                    // and, on Jelly Bean and above, a scale-up transition that starts from the
                    // tapped view's bounds.
                    if (!handleItemURL(finalNews)) {

                        Intent intent = new Intent(getActivity(),
                                WebDetailActivity.class);
                        intent.putExtra("INTENT_EXTRA_NEWS_DATA", finalNews);
                        if (m_tab != null) {
                            intent.putExtra("INTENT_EXTRA_TAPP_ICON",
                                    m_tab.getIcon());
                        }
                        View view = _view
                                .findViewById(R.id.rlTickerCard);
                        if (view != null) {
                            Animation anim = AnimationUtils.loadAnimation(
                                    getActivity(),
                                    R.anim.ticker_item_click_anim);
                            view.startAnimation(anim);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Bundle bundle = ActivityOptions
                                    .makeScaleUpAnimation(_view, 0, 0,
                                            _view.getWidth(),
                                            _view.getHeight()).toBundle();
                            getActivity().startActivity(intent,
                                    bundle);
                        } else {
                            getActivity().startActivity(intent);
                        }
                    }
                    break;
                case 90:
                    // For type 90, a background task checks whether an "Albums" tab exists and is
                    // displayed. If so, the album images screen opens with a dummy album built
                    // from the entry. Otherwise the entry opens in the web detail screen.
                    TaskExecutor.executeAsyncTask(
                            new AsyncTask<Void, Void, Boolean>() {

                                @Override
                                protected Boolean doInBackground(
                                        Void... params) {
                                    Tab tab = DBTabsManager.getInstance()
                                            .getTab("Albums");
                                    if (tab != null && tab.isDisplayed()) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }

                                @Override
                                protected void onPostExecute(
                                        Boolean result) {

                                    Intent intent;
                                    if (result) {
                                        intent = new Intent(
                                                getActivity(),
                                                PhotoAlbumImagesActivity.class);
                                        intent.putExtra(
                                                "INTENT_EXTRA_ALBUM_DATA",
                                                Album.getDummyAlbum(
                                                        finalNews
                                                                .getAlbumID(),
                                                        finalNews
                                                                .getName(),
                                                        finalNews
                                                                .getDescription(),
                                                        ""));
                                    } else {
                                        intent = new Intent(
                                                _view.getContext(),
                                                WebDetailActivity.class);
                                        intent.putExtra(
                                                "INTENT_EXTRA_NEWS_DATA",
                                                finalNews);
                                    }
                                    if (m_tab != null) {
                                        intent.putExtra(
                                                "INTENT_EXTRA_TAPP_ICON",
                                                m_tab.getIcon());
                                    }
                                    Animation anim = AnimationUtils
                                            .loadAnimation(
                                                    _view.getContext(),
                                                    R.anim.ticker_item_click_anim);
                                    View view = _view
                                            .findViewById(R.id.rlTickerCard);
                                    if (view != null) {
                                        view.startAnimation(anim);
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        Bundle bundle = ActivityOptions
                                                .makeScaleUpAnimation(
                                                        _view,
                                                        0,
                                                        0,
                                                        _view.getWidth(),
                                                        _view.getHeight())
                                                .toBundle();
                                        // Starts the activity from the tapped view's context,
                                        // using the same scale-up transition from the view's
                                        // bounds as the default case on Jelly Bean and above.
                                        _view.getContext().startActivity(
                                                intent, bundle);
                                    } else {
                                        _view.getContext().startActivity(
                                                intent);
                                    }

                                }
                            }, new Void[]{});
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only forwards to the base list fragment, which handles scroll events itself.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Returns true once the adapter holds at least three items and any of the first three is not a
     * placeholder. With the ten empty-state placeholders, or before any adapter exists, it returns
     * false.
     */
    public boolean isReadyFroScreenshot() {
        // Bereit, sobald einer der ersten drei Einträge kein Platzhalter ist
        if (m_listAdapter != null && m_listAdapter.getCount() > 2) {
            for (int i = 0; i < 3; i++) {
                News news = m_listAdapter.getItem(i);
                if (!news.isPlaceholder()) {
                    return true;
                }
            }
        }

        return false;
    }

}
