/*
 * Opens WebActivity under Robolectric with a Tab extra and drives it the way a page would.
 * navigate hands a call URL to the web view client, which must claim it, and lastLoaded idles the
 * main looper and returns the last URL the web view loaded, usually the javascript: callback the
 * app answered with. Each test then plays the user's or the system's part, such as dialog clicks,
 * activity results, scan results, broadcasts or lifecycle pauses, and checks the callback text or
 * the state left behind. m_controller holds the controller of the most recently opened activity,
 * so tests can pause and resume it.
 */
package com.Renrivo.android.slitte.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.ListView;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.NetworkUtils;
import com.Renrivo.android.slitte.ProTests;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.chaynsCall.ShowInternalURL;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Web pages calling the app by navigating to chayns://chaynscall/<number>/<JSON>, in a WebActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewChaynsRequestHandlerTest
{
    /**
     * Replaced by every call to open, so after a second activity is opened, lifecycle calls act on
     * that one.
     */
    private ActivityController<WebActivity> m_controller;

    private WebActivity open(Intent _intent)
    {
        // setup() takes the activity through create, start and resume, so the tapp URL has been
        // handed to the web view when this returns.
        m_controller = Robolectric.buildActivity(WebActivity.class, _intent).setup();
        return m_controller.get();
    }

    private WebActivity openTapp()
    {
        Tab tab = new Tab();
        // Tapp ID 7 is the parent ID the sub-tapp test expects to find in storage.
        tab.setTappID(7);
        tab.setUrl("http://app.service.example/page");
        return open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("INTENT_EXTRA_TAPP", tab));
    }

    /** The page navigates to the call; returns what the web view loaded last. */
    private static String navigate(WebActivity _activity, int _iCommand, String _strJSON)
    {
        ChaynsWebView webView = _activity.getWebView();
        // The client must report the URL as handled, meaning the call is processed and not loaded
        // as a page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "chayns://chaynscall/" + _iCommand + "/" + Uri.encode(_strJSON)));
        return lastLoaded(_activity);
    }

    private static String lastLoaded(WebActivity _activity)
    {
        // Answers are posted to the main thread, so the looper is idled before the last loaded URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(_activity.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void webTappLoadsItsUrlWithoutMarkersButWithItsParametersAndTellsThePageItIsShown()
    {
        Tab tab = new Tab();
        tab.setTappID(8);
        // The ##...## marker is removed from the URL. The extra parameter registered for tapp 8 is
        // appended with & because the URL already has a query, giving ?tisch=12&sprache=de.
        tab.setUrl("http://app.service.example/page?tisch=12##onactivate=onShow()##");
        SlitteApp.addTappURLParam(8, "sprache=de");
        WebActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("INTENT_EXTRA_TAPP", tab));
        assertEquals("http://app.service.example/page?tisch=12&sprache=de", lastLoaded(activity));

        shadowOf(activity.getWebView()).getWebViewClient().onPageFinished(activity.getWebView(), "http://app.service.example/page");
        // After the page finishes, the function named by the onactivate marker is called with the
        // string "onLoad|onFocus".
        assertEquals("javascript:onShow(\"onLoad|onFocus\")", lastLoaded(activity));
    }

    @Test
    public void pageCallRunsAndItsCallbackGetsTheResult()
    {
        WebActivity activity = openTapp();
        // Command 16 shows a dialog; addJSONParam is echoed beside retVal, and the clicked
        // positive button reports buttonType 1.
        navigate(activity, 16, "{\"callback\":\"onButton\",\"addJSONParam\":\"d1\",\"dialog\":{\"title\":\"Frage\","
                + "\"buttons\":[{\"text\":\"Ja\",\"buttonType\":1},{\"text\":\"Nein\",\"buttonType\":0}]}}");
        ((ChaynsDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();

        assertEquals("javascript:onButton({\"addJSONParam\":\"d1\",\"retVal\":{\"buttonType\":1}})", lastLoaded(activity));
    }

    @Test
    public void selectDialogKeepsTheCheckedItemsWhileQuickfindFilters()
    {
        WebActivity activity = openTapp();
        // Command 50 opens a multi-select list with quick find, in which the second entry is
        // preselected.
        navigate(activity, 50, "{\"callback\":\"onSelect\",\"dialog\":{\"multiselect\":true,\"quickfind\":true,\"buttons\":[{\"text\":\"OK\",\"buttonType\":1}]},"
                + "\"list\":[{\"name\":\"Apfel\",\"value\":1},{\"name\":\"Banane\",\"value\":2,\"isSelected\":true},{\"name\":\"Birne\",\"value\":3}]}");
        ChaynsDialog dialog = (ChaynsDialog) ShadowDialog.getLatestDialog();
        // The dialog's optional content holds one container whose child 0 is the filter field and
        // child 1 is the list.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.rlChaynsDialogOptionalContent)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText("bi");
        ListView list = (ListView) content.getChildAt(1);
        // Filtering by "bi" leaves only the third entry, even though the filter text is lower case
        // and the entry name is not.
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 of the filtered list is that remaining entry. The preselected entry, now
        // hidden by the filter, stays selected, so both come back. Their values return as 2.0 and
        // 3.0.
        list.performItemClick(null, 0, 0);
        dialog.getPositiveButton().performClick();

        assertEquals("javascript:onSelect({\"retVal\":{\"selection\":[{\"name\":\"Banane\",\"value\":2.0},{\"name\":\"Birne\",\"value\":3.0}],"
                + "\"buttonType\":1}})", lastLoaded(activity));
    }

    @Test
    public void callMissingARequiredKeyIsRefused()
    {
        WebActivity activity = openTapp();
        // Without a callback key the call is refused before any dialog is shown.
        navigate(activity, 16, "{\"dialog\":{\"title\":\"Frage\"}}");

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageCreatesAndRemovesASubTappUnderItsTapp()
    {
        WebActivity activity = openTapp();
        // Command 69 creates sub-tapp 50. It is stored under PREF_SUB_TAPPS with the opening
        // tapp's ID, 7, as its parent.
        navigate(activity, 69, "{\"tapp\":{\"tappID\":50,\"name\":\"Gutscheine\",\"url\":\"http://app.service.example/sub\"}}");
        assertEquals("Gutscheine", SubTappManager.getINSTANCE().getSubTapp(50).getText());
        assertTrue(Preferences.getPreference(activity, SubTappManager.PREF_SUB_TAPPS, "").contains("\"parentTappID\":7"));

        // Command 70 with neither remove nor close leaves the sub-tapp in place.
        navigate(activity, 70, "{\"tappID\":50}");
        assertNotNull("neither close nor remove: refused", SubTappManager.getINSTANCE().getSubTapp(50));

        // With remove and close both set, the sub-tapp is deleted and the activity finishes.
        navigate(activity, 70, "{\"tappID\":50,\"remove\":true,\"close\":true}");
        assertNull(SubTappManager.getINSTANCE().getSubTapp(50));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void internalUrlHandsItsCloseDataBackToTheOpeningPage()
    {
        WebActivity opener = openTapp();
        // Command 31 starts a second WebActivity for a result, using
        // ShowInternalURL.INTERNAL_URL_CLOSE_RESULT as the request code.
        navigate(opener, 31, "{\"url\":\"http://app.service.example/intern\",\"title\":\"Intern\",\"callback\":\"onClosed\"}");
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(ShowInternalURL.INTERNAL_URL_CLOSE_RESULT, started.requestCode);

        // From here m_controller refers to the internal activity, not the opener.
        WebActivity internal = open(started.intent);
        assertEquals("Intern", internal.getTitle().toString());
        // Command 62 finishes the internal page and returns its data object as the result.
        navigate(internal, 62, "{\"data\":{\"voucher\":\"A12\"}}");
        assertTrue(internal.isFinishing());

        // receiveResult hands the internal activity's result code and intent to the opener as
        // onActivityResult would; the opener answers with the data under closeParam.
        shadowOf(opener).receiveResult(started.intent, shadowOf(internal).getResultCode(), shadowOf(internal).getResultIntent());
        assertEquals("javascript:onClosed({\"retVal\":{\"closeParam\":{\"voucher\":\"A12\"}}})", lastLoaded(opener));
    }

    @Test
    public void qrScanHandsTheCodeInTheCameraFrameToThePage()
    {
        WebActivity activity = openTapp();
        // Command 34 starts CameraActivity for a result.
        navigate(activity, 34, "{\"callback\":\"onQR\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CameraActivity scanner = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();

        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to match the frame built below, so the scanner reads it as 240
        // by 240.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        Bitmap qrCode = BarcodeUtils.createQRCode("PERSON-4711", 240, 240);
        // A frame in NV21 layout, the camera's default preview format: 240 × 240 = 57600 luminance
        // bytes plus half as many chroma bytes, 86400 in all. The chroma bytes are left at zero.
        byte[] baFrame = new byte[240 * 240 * 3 / 2];
        for (int i = 0; i < 240 * 240; i++)
        {
            // Each luminance byte is the red channel of the matching QR bitmap pixel, taken row by
            // row. For a black and white code this is its brightness.
            baFrame[i] = (byte) Color.red(qrCode.getPixel(i % 240, i / 240));
        }
        scanner.onPreviewFrame(baFrame, camera);

        // The scanner's result is handed back to the opener, which passes the decoded text to the
        // page.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("javascript:onQR({\"retVal\":{\"qrCode\":\"PERSON-4711\"}})", lastLoaded(activity));
    }

    @Test
    public void datePickerAnswersThePickedDayInSeconds()
    {
        WebActivity activity = openTapp();
        // Command 30 with type 1 opens a date picker preset from selectedDate, given in seconds.
        // Confirming without a change must return the same second count, so the conversion
        // round-trips.
        navigate(activity, 30, "{\"callback\":\"onDate\",\"type\":1,\"selectedDate\":1700000000}");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("javascript:onDate({\"retVal\":{\"selectedDate\":1700000000}})", lastLoaded(activity));
    }

    @Test
    public void ftlSessionReportsItsStartAndItsStopWhenThePageGoes()
    {
        WebActivity activity = openTapp();
        // Command 48 enabling the FTL session answers at once with event code 1 and status code 0,
        // both with the same description.
        assertEquals("javascript:onFTL({\"retVal\":{\"event\":{\"description\":\"FTL gestartet\",\"code\":1},"
                + "\"status\":{\"description\":\"FTL gestartet\",\"code\":0}}})", navigate(activity, 48, "{\"callback\":\"onFTL\",\"enabled\":true}"));

        // Pausing the activity ends the session, and the page gets event code 2.
        m_controller.pause();
        assertTrue(lastLoaded(activity).startsWith("javascript:onFTL({\"retVal\":{\"event\":{\"description\":\"FTL beendet\",\"code\":2}"));
    }

    @Test
    public void networkListenerGetsEachConnectivityChange()
    {
        WebActivity activity = openTapp();
        // Command 76 with ongoing true keeps the listener registered for later changes.
        navigate(activity, 76, "{\"callback\":\"onNet\",\"ongoing\":true}");
        // No active network, then the connectivity broadcast is delivered to the receiver by hand.
        // The listener gets NO_NETWORK's value with isConnected false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new NetworkStateChangedBroadcastReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals("javascript:onNet({\"retVal\":{\"type\":" + NetworkUtils.NETWORK_TYPE.NO_NETWORK.getValue() + ",\"isConnected\":false}})",
                lastLoaded(activity));
    }

    @Test
    public void bluetoothSearchReportsEachFoundDeviceOnceUntilStopped()
    {
        WebActivity activity = openTapp();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Command 41 with enabled true starts an LE scan, whose callback the scanner's shadow then
        // holds.
        navigate(activity, 41, "{\"callback\":\"onDevice\",\"enabled\":true}");
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Waage");
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        // The first result for the device reports its name, its MAC and an empty UUID list.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        assertEquals("javascript:onDevice({\"retVal\":{\"name\":\"Waage\",\"mac\":\"00:11:22:33:44:55\",\"uuids\":[]}})", lastLoaded(activity));
        // A marker load: if the second result for the same device were reported, its callback
        // would replace this as the last loaded URL.
        activity.getWebView().loadUrl("javascript:seen()");
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -40, 1));
        assertEquals("javascript:seen()", lastLoaded(activity));

        navigate(activity, 41, "{\"callback\":\"onDevice\",\"enabled\":false}");
        // Disabling the search removes the scan callback from the scanner.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void aValueTheAppCacheKeepsForThePageComesBack()
    {
        WebActivity activity = openTapp();
        // Command 73 stores an object under a key with type 2, and command 74 reads it back with
        // the same key and type. The number returns as 12.0.
        navigate(activity, 73, "{\"key\":\"tisch\",\"type\":2,\"object\":{\"nr\":12}}");

        assertEquals("javascript:onCache({\"retVal\":{\"object\":{\"nr\":12.0}}})",
                navigate(activity, 74, "{\"key\":\"tisch\",\"type\":2,\"callback\":\"onCache\"}"));
    }

    @Test
    public void anErrorListenerGetsThePagesConsoleErrorsThatMatchItsFilter()
    {
        WebActivity activity = openTapp();
        // Command 68 registers an error listener that only forwards console messages containing
        // its filter.
        navigate(activity, 68, "{\"filter\":\"TypeError\",\"callback\":\"onError\"}");
        // A marker load, so a forwarded error would become the last loaded URL in its place.
        activity.getWebView().loadUrl("javascript:seen()");
        WebChromeClient chrome = shadowOf(activity.getWebView()).getWebChromeClient();

        chrome.onConsoleMessage(new ConsoleMessage("ReferenceError: a", "http://app.service.example/page", 2, ConsoleMessage.MessageLevel.ERROR));
        assertEquals("javascript:seen()", lastLoaded(activity));
        // A matching error is forwarded with its line number, source ID and message; the column is
        // reported as 0.
        chrome.onConsoleMessage(new ConsoleMessage("TypeError: b", "http://app.service.example/page", 3, ConsoleMessage.MessageLevel.ERROR));
        assertEquals("javascript:onError({\"retVal\":{\"lineNumber\":3,\"column\":0,\"sourceId\":\"http://app.service.example/page\","
                + "\"message\":\"TypeError: b\"}})", lastLoaded(activity));
    }

    @Test
    public void theFloatingButtonShowsAndItsTapCallsThePage()
    {
        WebActivity activity = openTapp();
        // The floating button is looked up before the call; command 72 with enabled true makes it
        // visible.
        View fab = activity.findViewById(R.id.fabWebView);
        navigate(activity, 72, "{\"enabled\":true,\"icon\":\"fa-plus\",\"color\":\"#3366CC\",\"callback\":\"onFab\"}");
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Tapping it calls the page's callback with an empty object.
        fab.performClick();
        assertEquals("javascript:onFab({})", lastLoaded(activity));
    }

    @Test
    public void theBluetoothAnswerReachesThePageWhenItIsBackInFront()
    {
        WebActivity activity = openTapp();
        // Command 44 while Bluetooth is off asks the system to enable it with
        // ACTION_REQUEST_ENABLE.
        navigate(activity, 44, "{\"callback\":\"onBluetooth\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.getAction());

        // The result arrives while the activity is paused, and the page's answer is checked after
        // resume.
        m_controller.pause();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        m_controller.resume();
        assertEquals("javascript:onBluetooth({\"retVal\":{\"enabled\":true}})", lastLoaded(activity));
    }

    /**
     * Filled only while the test is registered on the EventBus around the single file chooser
     * call.
     */
    private OnFileChooserEvent m_fileChooserEvent;

    @Subscribe
    public void onFileChooser(OnFileChooserEvent _event)
    {
        m_fileChooserEvent = _event;
    }

    /** Only the main screen hands a picked file on to its page; elsewhere the web view's default stays. */
    @Test
    public void aFileInputOutsideTheMainScreenStartsNoPickerAndHandsNoCallbackOn()
    {
        WebActivity activity = openTapp();
        EventBus.getInstance().register(this);
        // The file callback does nothing. A false return leaves file handling to the web view's
        // own default.
        boolean handled = shadowOf(activity.getWebView()).getWebChromeClient().onShowFileChooser(activity.getWebView(), _uris -> { }, null);
        EventBus.getInstance().unregister(this);
        assertFalse(handled);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(m_fileChooserEvent);
    }

    /**
     * Filled only while the test is registered on the EventBus around command 5.
     */
    private OnSaveWebButtonMethodEvent m_buttonEvent;

    @Subscribe
    public void onSaveWebButton(OnSaveWebButtonMethodEvent _event)
    {
        m_buttonEvent = _event;
    }

    @Test
    public void captionButtonCallsThePageWhenPressed()
    {
        WebActivity activity = openTapp();
        EventBus.getInstance().register(this);
        // Command 5 with enabled true posts an OnSaveWebButtonMethodEvent whose holder carries the
        // button name.
        navigate(activity, 5, "{\"enabled\":true,\"name\":\"Neu laden\",\"callback\":\"onMenu\"}");
        EventBus.getInstance().unregister(this);
        assertEquals("Neu laden", m_buttonEvent.getWebButtonDataHolder().strButtonText);

        // loadJSMethod calls the page's callback with an empty object.
        m_buttonEvent.getWebButtonDataHolder().loadJSMethod();
        assertEquals("javascript:onMenu({})", lastLoaded(activity));
    }

    /** A stored session of a user logged in with user name and password, as the account service left it. */
    private static void storeSession(String _strName)
    {
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_SESSION_WEBTOKEN", "WT-4711");
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_SESSION_LOGINTYPE", "TOBIT");
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_SESSION_WEBTOKENDATA", "{\"Name\":\"" + _strName + "\"}");
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt()
    {
        WebActivity activity = openTapp();
        // A one-element array lets the lambda record the decision.
        final Boolean[] allowed = new Boolean[1];
        shadowOf(activity.getWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://app.service.example/",
                (_origin, _allow, _retain) -> allowed[0] = _allow);
        // Nothing is decided until the user answers the prompt dialog.
        assertNull(allowed[0]);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The decision reaches the callback through the main looper, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed[0]);
    }

    @Test
    public void aTappsWebTokenIsNotSentToThePdfViewer()
    {
        storeSession("Anna Becker");
        Tab tab = new Tab();
        tab.setTappID(9);
        tab.setUrl("https://app.service.example/karte.pdf");
        WebActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("INTENT_EXTRA_TAPP", tab));

        // A PDF tapp is loaded through an external document viewer URL that wraps the PDF address.
        // Even with a stored session, no Authorization header goes with that request.
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://app.service.example/karte.pdf", lastLoaded(activity));
        assertNull(shadowOf(activity.getWebView()).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void aFacebookConnectWithoutAStoredNameStillHandsTheLoginToThePage()
    {
        WebActivity activity = openTapp();
        // With the connect flag set, a logged-in event makes the page receive facebookLogin with
        // four escaped, quoted fields. Without a stored session the name field is empty and the
        // last field is "0".
        activity.getWebView().setHasInitiateFacebookConnect(true);
        EventBus.getInstance().post(new OnLoggedInEvent(true));

        assertEquals("javascript:facebookLogin(\"\\\"\\\",\\\"\\\",\\\"\\\",\\\"0\\\"\")", lastLoaded(activity));
    }

    @Test
    public void aNameWithAnApostropheReachesThePageWhole()
    {
        storeSession("Jo O'Neill");
        WebActivity activity = openTapp();
        activity.getWebView().setHasInitiateFacebookConnect(true);
        EventBus.getInstance().post(new OnLoggedInEvent(true));

        // The stored name, apostrophe included, is passed as one unaltered field.
        assertEquals("javascript:facebookLogin(\"\\\"\\\",\\\"Jo O'Neill\\\",\\\"\\\",\\\"0\\\"\")", lastLoaded(activity));
    }

    @Test
    public void aPageAskingToSwitchOnBluetoothThatIsAlreadyOnHearsItIsOn()
    {
        WebActivity activity = openTapp();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // When Bluetooth is already on, command 44 answers at once with enabled true.
        assertEquals("javascript:onBluetooth({\"retVal\":{\"enabled\":true}})", navigate(activity, 44, "{\"callback\":\"onBluetooth\"}"));
    }

    @Test
    public void aConnectWithoutServiceUuidIsAnswered() throws Exception
    {
        WebActivity activity = openTapp();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Command 42 asks to connect to a MAC without a service UUID.
        navigate(activity, 42, "{\"mac\":\"00:11:22:33:44:55\",\"callback\":\"onConnect\",\"connect\":true}");

        // The answer arrives asynchronously, so the test waits until the page's callback starts
        // with the failure text.
        ProTests.waitFor(() -> lastLoaded(activity).startsWith("javascript:onConnect({\"retVal\":\"Bluetooth-Verbindung fehlgeschlagen"));
    }
}
