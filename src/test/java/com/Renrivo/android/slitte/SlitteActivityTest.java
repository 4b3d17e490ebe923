/*
 * Tests the main screen through Robolectric against the test backend. start builds the launcher,
 * follows the activity it forwards to, and catches the first service start asking for data type
 * "All". It runs that request through TickerTests.Refresh and waits for the seven tapps in the
 * drawer. The shared m_controller lets tests pause, restart or destroy that screen, and tearDown
 * destroys it unless a test already has. Helpers simulate returning from the background, results
 * from started screens, web tapp calls, the sign-in screen's result and settings changes. All
 * checks after an action go through ProTests.waitFor.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.sdk.login.LoginActivity;
import com.Renrivo.android.slitte.adapters.SectionPagerAdapter;
import com.Renrivo.android.slitte.adapters.TabListAdapter;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnReinitEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.backend.BackendServer;
import com.facebook.FacebookActivity;
import com.google.android.gms.common.ConnectionResult;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main screen: the start through the launcher, the tabs, the drawer, tapps chosen by link, back, the reload after the background, user modes, staff login. */
@RunWith(RobolectricTestRunner.class)
public class SlitteActivityTest {

    /**
     * The application object, used for started activities and services and for preferences.
     */
    private Application m_app;
    /**
     * Set by start; a test that destroys the screen itself sets it to null so tearDown doesn't
     * destroy it twice.
     */
    private ActivityController<SlitteActivity> m_controller;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        m_app = (Application) SlitteApp.getAppContext();
    }

    @After
    public void tearDown() {
        if (m_controller != null) {
            // Destroys the main screen left by the test before the backend stops.
            m_controller.pause().stop().destroy();
        }
        BackendServer.stop();
    }

    /** Starts the launcher with the intent, then the activity it hands on to, then the load of all data the first start asks for. */
    private SlitteActivity start(Intent _intent) throws Exception {
        // The launcher only forwards; its own screen is never checked.
        Robolectric.buildActivity(SlitteSplashScreenActivity.class, _intent).setup();
        // Takes the launcher's started intent, which carries any link data on to the main screen.
        Intent forwarded = shadowOf(m_app).getNextStartedActivity();
        assertEquals(SlitteActivity.class.getName(), forwarded.getComponent().getClassName());
        m_controller = Robolectric.buildActivity(SlitteActivity.class, forwarded);
        final SlitteActivity activity = m_controller.setup().get();
        // A one-element array because the lambda can only write to an effectively final variable.
        final Intent[] service = new Intent[1];
        ProTests.waitFor(() -> {
            Intent next = shadowOf(m_app).getNextStartedService();
            // Other services started on the way are skipped until one asks for "All".
            if (next != null && "All".equals(next.getStringExtra("EXTRA_DATA_TYPE"))) {
                service[0] = next;
            }
            return service[0] != null;
        });
        // Runs the captured request directly in a Refresh service instance, so the load ends
        // before the drawer is checked.
        Robolectric.buildService(TickerTests.Refresh.class).create().get().run(service[0]);
        // Seven drawer rows mean the server's tapps have arrived.
        ProTests.waitFor(() -> drawer(activity).getCount() == 7);
        return activity;
    }

    private static ViewPager pager(SlitteActivity _activity) {
        return (ViewPager) _activity.findViewById(R.id.main_view_pager);
    }

    private static TabListAdapter drawer(SlitteActivity _activity) {
        // The list wraps its adapter in a HeaderViewListAdapter because of its header views; the
        // tapp rows are in the wrapped adapter.
        return (TabListAdapter) ((HeaderViewListAdapter) ((ListView) _activity.findViewById(R.id.left_drawer)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void theStartShowsTheServersTappsAsTabsAndInTheDrawer() throws Exception {
        SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ViewPager pager = pager(activity);
        // Pager pages and drawer rows must share one order, matching the server's tapps.
        String[] titles = { "Aktuelles", "Reservierung", "Bestellen", "Fotos", "Speisekarte", "Neuigkeiten", "Info" };
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
            assertEquals(titles[i], drawer(activity).getItem(i).getText());
        }
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aSwipeAndADrawerRowSelectTheirTapp() throws Exception {
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        pager(activity).setCurrentItem(1);
        // Moving the pager to page 1 must mark drawer row 1 as selected.
        ProTests.waitFor(() -> drawer(activity).getItem(1).isSelected());

        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // Positions given to the list include its header views, so the row index is offset by
        // their count.
        list.performItemClick(list, 3 + list.getHeaderViewsCount(), 0);
        ProTests.waitFor(() -> pager(activity).getCurrentItem() == 3 && drawer(activity).getItem(3).isSelected());
    }

    @Test
    public void aSubTappIsListedOnlyInTheDrawerAndOpensInItsOwnActivity() throws Exception {
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // A sub tapp added at run time must appear in the drawer but not as a pager page.
        SubTapp subTapp = new SubTapp();
        subTapp.setTappID(9001);
        subTapp.setText("Tischreservierung");
        subTapp.setUrl("https://app.service.example/tapps/reservierung.html");
        SubTappManager.getINSTANCE().addSubTapp(subTapp);
        ProTests.waitFor(() -> drawer(activity).getCount() == 8);
        // The pager keeps seven pages while the drawer gains an eighth row.
        assertEquals(7, pager(activity).getAdapter().getCount());

        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // The sub tapp's row index isn't fixed, so the loop finds it by type and clicks it.
        for (int i = 0; i < drawer(activity).getCount(); i++) {
            if (drawer(activity).getItem(i) instanceof SubTapp) {
                list.performItemClick(list, i + list.getHeaderViewsCount(), 0);
            }
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The web screen receives the sub tapp as a Tab parcel with the same id.
        assertEquals(9001, ((Tab) opened.getParcelableExtra("INTENT_EXTRA_TAPP")).getTappID());
    }

    @Test
    public void aChaynsLinkFromOutsideOpensItsTappThroughTheLauncher() throws Exception {
        // A browsable link selecting tapp 104 must resolve to the launcher, and start passes it
        // on.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chayns://selectTapp?TappID=104")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SlitteSplashScreenActivity.class.getName(), m_app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        final SlitteActivity activity = start(link);
        // Tapp 104 is the fourth tapp, page 3.
        ProTests.waitFor(() -> pager(activity).getCurrentItem() == 3);
    }

    @Test
    public void theLastSelectedTappIsShownAgainOnTheNextStart() throws Exception {
        // The stored last tapp, 104, must be selected after the start, again page 3.
        Preferences.setPreference(m_app, "PREF_LAST_SELECTED_TAPP", 104);
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ProTests.waitFor(() -> pager(activity).getCurrentItem() == 3);
    }

    @Test
    public void switchedToTheMenuModeInTheSettingsTheMainScreenComesBackInThatMode() throws Exception {
        // Logs in with a web token before the start, so the drawer header offers the admin group.
        TickerTests.login("WT-PETRA-0003");
        SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.rdMenuHeaderUACGroupAdmin).performClick();
        // Admin mode adds a page, eight in all.
        ProTests.waitFor(() -> pager(activity).getAdapter().getCount() == 8);

        // Mode "1" has no view pager but a single fragment container, and the header shows the
        // site name.
        SlitteActivity menu = navigationMode("1");
        assertTrue(menu.findViewById(R.id.rlFragmentContainer) != null && menu.findViewById(R.id.main_view_pager) == null);
        assertEquals("Cafe Lindenhof", ((TextView) menu.findViewById(R.id.tvMenuHeaderUserName)).getText().toString());
        assertEquals("Verwaltung", drawer(menu).getItem(0).getText());

        SlitteActivity swipe = navigationMode("0");
        // Back in mode "0", the pager must start on page 0 with the admin tapp loading.
        ProTests.waitFor(() -> loadsVerwaltung(BaseNavigationManager.getINSTANCE().getCurrentFragment()));
        assertEquals(0, pager(swipe).getCurrentItem());
    }

    /** The page is the admin tapp's and has begun to load it (its web view clears the history when the page starts). */
    private static boolean loadsVerwaltung(android.support.v4.app.Fragment _page) {
        // The web view's tag holds the Tab it shows; its URL decides which tapp is loading.
        return _page instanceof NewURLFragment && ((NewURLFragment) _page).getWebView().isClearHistory()
                && ((Tab) ((NewURLFragment) _page).getWebView().getTag()).getUrl().endsWith("verwaltung.html");
    }

    /** Chooses the navigation mode in the settings while the main screen is behind them, then returns to it. */
    private SlitteActivity navigationMode(String _strMode) {
        // Stops the main screen first, so the settings screen is in front when the mode changes.
        m_controller.pause().stop();
        SlittePreferenceActivity settings = Robolectric.setupActivity(SlittePreferenceActivity.class);
        Preference navigation = settings.findPreference("PREF_NAVIGATION_MODE");
        // Calls the preference's change listener directly with the new value as a string, as the
        // settings list would.
        navigation.getOnPreferenceChangeListener().onPreferenceChange(navigation, _strMode);
        // Runs the work the change posted before the main screen comes back.
        shadowOf(Looper.getMainLooper()).idle();
        // Restarting and resuming the same controller shows how the main screen reacts to the mode
        // set while it was stopped.
        return m_controller.restart().resume().get();
    }

    @Test
    public void afterAKioskSwitchEachPageShowsItsOwnTapp() throws Exception {
        Preferences.setPreference(m_app, "PREF_DEBUG_PRO_MODUS", true);
        start(new Intent(Intent.ACTION_MAIN));
        // Switches kiosk mode on after the normal start and posts a reinit, so the pages are
        // rebuilt.
        SlitteApp.setIsKioskMode(true);
        EventBus.getInstance().post(new OnReinitEvent());
        shadowOf(Looper.getMainLooper()).idle();

        SlitteActivity activity = m_controller.get();
        SectionPagerAdapter adapter = (SectionPagerAdapter) pager(activity).getAdapter();
        // Waits until the current page's fragment exists after the rebuild.
        ProTests.waitFor(() -> adapter.getFragment(pager(activity).getCurrentItem()) != null);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Pages not yet built have no fragment and are skipped; each built one must carry the
            // Tab of its own title.
            if (adapter.getFragment(i) != null) {
                assertEquals(adapter.getPageTitle(i), ((Tab) adapter.getFragment(i).getArguments().getParcelable("TAB_ARGS_PARCEL")).getText());
            }
        }
    }

    @Test
    public void theNormalNavigationModeOfTheSettingsShowsOneTappAtATime() throws Exception {
        // Stores mode 1 as an int before the start, unlike the string the settings listener
        // receives.
        Preferences.setPreference(m_app, "PREF_NAVIGATION_MODE", 1);
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // Row 2 is the ordering tapp, and it must appear as an OrderArticleOverviewFragment in the
        // container.
        list.performItemClick(list, 2 + list.getHeaderViewsCount(), 0);
        ProTests.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.rlFragmentContainer) instanceof OrderArticleOverviewFragment);
    }

    @Test
    public void inTheMenuModeAPageRebuiltForChangedTappsIsReleasedWithTheScreen() throws Exception {
        TickerTests.login("WT-PETRA-0003");
        Preferences.setPreference(m_app, "PREF_NAVIGATION_MODE", 1);
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Keeps the fragment shown before the switch to admin mode.
        final android.support.v4.app.Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.rlFragmentContainer);
        activity.findViewById(R.id.rdMenuHeaderUACGroupAdmin).performClick();
        // Waits for the eighth row and for a new fragment in the container.
        ProTests.waitFor(() -> drawer(activity).getCount() == 8
                && activity.getSupportFragmentManager().findFragmentById(R.id.rlFragmentContainer) != first);

        m_controller.pause().stop().destroy();
        // The screen is already destroyed, so tearDown must skip it.
        m_controller = null;
        // The replaced fragment must not keep a reference to the destroyed activity.
        assertNull(first.getActivity());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // One back press must not leave the app; only the second sets the preference.
        activity.onBackPressed();
        assertTrue(!Preferences.getPreference(m_app, "PREF_KILLED_APP_TEST", false));
        activity.onBackPressed();
        assertTrue(Preferences.getPreference(m_app, "PREF_KILLED_APP_TEST", false));
    }

    @Test
    public void aPlayServicesErrorShowsItsDialogWhileTheAppIsInFront() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        ((SlitteApp) m_app).onConnectionFailed(new ConnectionResult(2));
        // The Play services error must show as an AlertDialog while the screen is in front.
        ProTests.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown; otherwise the text of the app's dialog message view.
        return dialog == null ? null : ((TextView) dialog.findViewById(com.Renrivo.android.slitte.widgets.R.id.tvChaynsDialogMessage)).getText().toString();
    }

    /** The Facebook stand-in's screen, started for a result by the activity, signs Max in and hands its result back. */
    private static void facebook(Activity _activity) {
        // Takes the screen the activity started for a result. Building it with create alone is
        // enough for it to set its result, which is then handed back to the starter.
        ShadowActivity.IntentForResult started = shadowOf(_activity).getNextStartedActivityForResult();
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).create().get();
        shadowOf(_activity).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
    }

    @Test
    public void backFromTheBackgroundTheWebTokenIsRenewedAndAllDataIsLoaded() throws Exception {
        // A logged-in user, so the return from the background must renew the token.
        TickerTests.login("WT-ANNA-0001");
        start(new Intent(Intent.ACTION_MAIN));
        List<String> functions = backFromTheBackground();
        // The token renewal must come before the full data load; the failure message lists every
        // function called.
        assertTrue(functions.toString(), functions.indexOf("RenewToken") >= 0 && functions.indexOf("RenewToken") < functions.indexOf("GetSlitteDataAll"));
    }

    @Test
    public void backFromTheBackgroundAUserWhoIsNotLoggedInSeesTheServersChanges() throws Exception {
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Renames tapp 1 on the server with a newer time stamp, so the reload counts it as
        // changed.
        BackendServer.data().getJSONArray("Tabs").getJSONObject(1).put("Text", "Tische").put("TimeStamp", 1800000000);
        assertTrue(backFromTheBackground().contains("GetSlitteDataAll"));
        // The drawer must show the new name after the reload.
        ProTests.waitFor(() -> "Tische".equals(drawer(activity).getItem(1).getText()));
    }

    /** Sends the app to the background and back; the server functions asked for on the way back. */
    private List<String> backFromTheBackground() throws Exception {
        // Marks the app's process as cached, so the app counts as in the background once the
        // screen stops.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(m_app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        m_controller.pause().stop();
        // The app sets this flag once it has noticed it is in the background.
        ProTests.waitFor(SlitteApp::isReloadOnForground);
        // Only requests logged after this index belong to the return.
        int iFrom = BackendServer.data().getJSONArray("Requests").length();
        // Clears earlier service starts, so the wait below catches only the "All" request made on
        // the way back.
        shadowOf(m_app).clearStartedServices();

        m_controller.restart().resume();

        final Intent[] all = new Intent[1];
        ProTests.waitFor(() -> {
            Intent next = shadowOf(m_app).getNextStartedService();
            if (next != null && "All".equals(next.getStringExtra("EXTRA_DATA_TYPE"))) {
                all[0] = next;
            }
            return all[0] != null;
        });
        // Runs the reload; the functions are then read from the backend's request log in call
        // order.
        Robolectric.buildService(TickerTests.Refresh.class).create().get().run(all[0]);
        JSONArray requests = BackendServer.data().getJSONArray("Requests");
        List<String> functions = new ArrayList<>();
        for (int i = iFrom; i < requests.length(); i++) {
            functions.add(requests.getJSONObject(i).getString("Function"));
        }
        return functions;
    }

    private static void call(ChaynsWebView _webView, int _iCommand, String _strJSON) {
        // The command number and the URL-encoded JSON form a call URL. Passing it to the web view
        // client's shouldOverrideUrlLoading makes it behave as a call from the page.
        shadowOf(_webView).getWebViewClient().shouldOverrideUrlLoading(_webView, "chayns://chaynscall/" + _iCommand + "/" + Uri.encode(_strJSON));
    }

    /** The screen the activity started for a result answers; as on Android, the result comes before the activity resumes. */
    private void result(SlitteActivity _activity, int _iCode, Intent _data) {
        ShadowActivity.IntentForResult started = shadowOf(_activity).getNextStartedActivityForResult();
        // Pausing before the result and resuming after it keeps the platform's order, where
        // onActivityResult runs before onResume.
        m_controller.pause();
        shadowOf(_activity).receiveResult(started.intent, _iCode, _data);
        m_controller.resume();
    }

    @Test
    public void aWebTappGetsWhatTheScreensItOpenedAnswer() throws Exception {
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Page 1 holds a web tapp, so its NewURLFragment becomes current.
        pager(activity).setCurrentItem(1);
        ProTests.waitFor(() -> BaseNavigationManager.getINSTANCE().getCurrentFragment() instanceof NewURLFragment);
        final NewURLFragment page = (NewURLFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment();
        final ChaynsWebView webView = page.getWebView();
        call(webView, 0, "{\"enabled\":false}");
        // Command 0 with enabled false must switch off the page's pull-to-refresh view.
        ProTests.waitFor(() -> !page.getRefreshableView().isEnabled());

        call(webView, 44, "{\"callback\":\"onBluetooth\"}");
        // Bluetooth is switched on before the result arrives, so the answer reports it enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        result(activity, Activity.RESULT_OK, null);
        // The callback named in the call receives the state as its retVal.
        ProTests.waitFor(() -> "javascript:onBluetooth({\"retVal\":{\"enabled\":true}})".equals(shadowOf(webView).getLastLoadedUrl()));

        final Uri[][] chosen = new Uri[1][];
        Uri file = Uri.parse("content://media/external/images/media/7");
        // The chooser must accept the request; the lambda keeps the URIs it later gets.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, _uris -> chosen[0] = _uris, null));
        result(activity, Activity.RESULT_OK, new Intent().setData(file));
        // The data URI of the screen's result must reach the page unchanged.
        assertEquals(file, chosen[0][0]);

        // Writes an 8 × 8 JPEG where a camera picture would be cached, so a leftover file is there
        // during the upload call.
        try (FileOutputStream out = new FileOutputStream(FileManager.getImagePath(m_app, FileManager.eImageTypes.CameraPicture, "cache.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        call(webView, 21, "{\"callback\":\"onUpload\"}");
        // A cancelled result must answer with an empty retVal and send no upload, even with the
        // cached picture present.
        result(activity, Activity.RESULT_CANCELED, null);
        ProTests.waitFor(() -> "javascript:onUpload({\"retVal\":{}})".equals(shadowOf(webView).getLastLoadedUrl()));
        assertFalse(BackendServer.data().getJSONArray("Requests").toString().contains("\"UploadImage\""));
    }

    @Test
    public void anAdminSwitchesToAdminModeAndBackWithTheDrawerHeader() throws Exception {
        TickerTests.login("WT-PETRA-0003");
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.rdMenuHeaderUACGroupAdmin).performClick();
        // Admin mode adds the admin tapp first; drawer and pager then hold eight tapps each.
        ProTests.waitFor(() -> drawer(activity).getCount() == 8 && pager(activity).getAdapter().getCount() == 8);
        assertEquals("Verwaltung", drawer(activity).getItem(0).getText());

        activity.findViewById(R.id.rdMenuHeaderUACGroupUser).performClick();
        // The user group brings back the seven server tapps, starting with the first one.
        ProTests.waitFor(() -> drawer(activity).getCount() == 7 && pager(activity).getAdapter().getCount() == 7);
        assertEquals("Aktuelles", drawer(activity).getItem(0).getText());
    }

    @Test
    public void aStaffDeviceAsksForAStaffLoginAndRefusesAFacebookUserWhoIsNoStaff() throws Exception {
        // Sets the pro preference to 2 before the launcher runs.
        Preferences.setPreference(m_app, "slitte_pro_int", 2);
        Robolectric.buildActivity(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Builds the forwarded screen directly without start, so the login prompt is checked
        // before any data load.
        SlitteActivity activity = Robolectric.buildActivity(SlitteActivity.class, shadowOf(m_app).getNextStartedActivity()).setup().get();
        // The dialog's text must be the pro login prompt.
        assertEquals(activity.getString(R.string.slitte_pro_login_text), dialogText());

        // The dialog's positive button opens the login screen, and its login button opens the
        // sign-in screen.
        ShadowDialog.getLatestDialog().findViewById(com.Renrivo.android.slitte.widgets.R.id.btnChaynsDialogPositive).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        login.findViewById(com.Renrivo.android.sdk.R.id.btnLogin).performClick();
        facebook(login);

        // A signed-in user who is not staff gets the no-staff message and is not logged in
        // afterwards.
        ProTests.waitFor(() -> activity.getString(R.string.slitte_pro_login_nostaff_fb).equals(dialogText()));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void aFacebookUserNearThePlaceIsAskedToCheckInAndGetsTheServersGreeting() throws Exception {
        // A plain host activity starts the login, since no main screen exists yet.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().login(host, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        login.findViewById(com.Renrivo.android.sdk.R.id.btnLogin).performClick();
        facebook(login);
        // The sign-in must be complete before the main screen starts.
        ProTests.waitFor(LoginManager.getInstance()::isFBLoggedIn);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.0770);
        here.setLongitude(7.0136);
        // A last known position near the site, so the main screen offers a check-in.
        shadowOf((LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The dialog must show the check-in notice from the location data.
        ProTests.waitFor(() -> SlitteApp.getLocationData().getCheckInNotice().equals(dialogText()));

        // Drops earlier started screens, so the helper picks the one the check-in opens.
        shadowOf(activity).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(com.Renrivo.android.slitte.widgets.R.id.btnChaynsDialogPositive).performClick();
        facebook(activity);

        // The server's greeting after the check-in is shown as a dialog with the balance.
        ProTests.waitFor(() -> "Hallo Max, dein Guthaben beträgt 8,50 €.".equals(dialogText()));
        // The request log must include a check-in call.
        assertTrue(BackendServer.data().getJSONArray("Requests").toString().contains("\"CheckInUser\""));
    }

    @Test
    public void theInfoTappGetsItsUrlFromTheSiteIds() {
        Tab info = new Tab("Info", "Info");
        // Building the view fragment sets the Info tab's URL.
        TabManager.createViewFragment(info);
        // The URL must carry the site id, app name, system name, version and a kiosk flag of 0,
        // followed by the no-refresh marker.
        assertEquals("http://infotab.example/slitte/InfoTab.aspx?SiteID=77890-12345&AppName=slitte&SysName=Android&Version=1&KioskMode=0##norefresh##", info.getUrl());
    }
}
