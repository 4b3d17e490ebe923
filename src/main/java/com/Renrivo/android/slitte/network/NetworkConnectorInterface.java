/*
 * Sends JSON POST requests to web services, reads the replies as JSON, downloads images as bitmaps
 * and builds the common request payload. sendRequest picks a base URL from the service type and
 * the "PREF_DEBUG_TEST_SERVICE" preference, posts the body, and unwraps a gzip reply before
 * parsing it. Two volatile flags hold the shared state: stopDataTransfer raises the stop flag,
 * waits until subclasses clear the downloading flag, and then clears the stop flag after five
 * seconds. While the stop flag is set, sendRequest and loadImageFromServer send nothing new, stop
 * reading, and return null. Each instance registers with the event bus when built, so a posted
 * OnStopDataTransferEvent stops it.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.DeviceData;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.network.data.RequestData;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * connector interface contains all of the communication between the server
 * and function to open the connection
 */
public class NetworkConnectorInterface {

    // Web services
    protected static final String SLITTE_WEB_SERVICE = "https://app.service.example/SlitteFBapp/Misc/";
    /**
     * Each production base URL has a paired test URL that sendRequest picks when the debug
     * preference is true. The three BARFORCE types share one test URL, and the account type uses
     * the same URL in both cases.
     */
    protected static final String SLITTE_WEB_SERVICE_QA = "http://app.service.example/qa/Chaynsapp/Misc/";
    protected static final String BARFORCE_WEB_SERVICE = "https://secure.service.example/BarForceWCF/BarForceService.svc/";
    protected static final String BARFORCE_WEB_SERVICE_ORDER = "https://bar.service.example/BarForceWCF/BarForceService.svc/";
    protected static final String TKWY_WEB_SERVICE = "https://order.partner.example/Service/OrderService.svc/";
    protected static final String TKWY_WEB_SERVICE_QA = "http://labsqa.service.example/Partner/Service/OrderService.svc/";
    protected static final String CHAYNS_WEB_SERVICE = "https://app.service.example/webshadow/Misc/";
    protected static final String CHAYNS_TEST_WEB_SERVICE = "http://app.service.example/qa/webshadow/Misc/";
    protected static final String BARFORCE_TEST_WEB_SERVICE = "http://bar.service.example/BarForceWCFtest/BarForceService.svc/";
    protected static final String BARFORCE_WEB_SERVICE_SSL = "https://bar.service.example/BarForceWCF/BarForceService.svc/";
    protected static final String ACCOUNT_WEB_SERVICE = "https://accounts.service.example/";
    // Variables
    private volatile boolean m_bStopDataTransfer = false;
    /**
     * Written by subclasses through setIsDownloading and polled by stopDataTransfer. Both flags
     * are volatile, so a change made on one thread shows up on the others.
     */
    private volatile boolean m_bIsDownloading = false;

    // /////////////////////////////////////////////////////////////////////////////////
    // region Constructor
    // /////////////////////////////////////////////////////////////////////////////////

    public NetworkConnectorInterface() {

        Logger.enter();
        // Registering here lets a posted OnStopDataTransferEvent reach onStopTransfer on every
        // connector built, including subclasses.
        EventBus.getInstance().register(this);
    }
    // /////////////////////////////////////////////////////////////////////////////////
    // endregion Constructor
    // /////////////////////////////////////////////////////////////////////////////////

    // /////////////////////////////////////////////////////////////////////////////////
    // region Transactions
    // /////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onStopTransfer(OnStopDataTransferEvent _event) {

        Logger.enter();
        // stopDataTransfer blocks until downloads end, so the thread that delivers this event
        // waits with it.
        stopDataTransfer();
    }

    /**
     * Raising the flag first makes the read loops in sendRequest and loadImageFromServer end
     * early. Only then does the method poll the downloading flag.
     */
    public void stopDataTransfer() {

        Logger.enter();
        m_bStopDataTransfer = true;
        // The downloading flag is checked every 100 ms. If a subclass sets it and never clears it,
        // this loop never ends and the reset timer below is never scheduled.
        while (m_bIsDownloading) {
            try {
                Thread.sleep(100);
            } catch (Throwable t) {
                // An interrupted sleep is logged and reported, and then the loop keeps polling
                // rather than giving up.
                Logger.e(ExceptionUtils.getStackTrace(t));
                AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(
                        ExceptionUtils.getStackTrace(t), false);
            }
        }
        // The stop flag stays set for 5 seconds and then clears itself. Requests made during that
        // window fail and return null. The timer ends its thread after this one task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                Logger.enter();
                // This runs on the timer's own thread, and the volatile field makes the cleared
                // flag visible to request threads.
                m_bStopDataTransfer = false;
                timer.cancel();
            }
        }, 5000);
    }

    protected boolean isDataTransferStoped() {

        Logger.enter();
        return m_bStopDataTransfer;
    }

    protected void setIsDownloading(boolean _bIsDownloading) {
        // stopDataTransfer polls this value. A subclass that sets it to true around a transfer
        // must reset it to false on every exit path, or stopping hangs.
        this.m_bIsDownloading = _bIsDownloading;
    }

    protected boolean isDownloading() {

        Logger.enter();
        return m_bIsDownloading;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // ///
    // /-- DataTransfer methods ---------------------------------------------------
    // ////////////////////////////////////////////////////////////////////////////////

    /**
     * Send a request to server and get a Response JSONObject and checks the success of request
     *
     * @param _strFunction         Connection to Request
     * @param _jsonPostData        Post JSONObject
     * @param _bHandleRespone      Check to handle the response or the server response can
     *                             be ignore
     * @return Server Response, if the response correct, otherwise null
     */
    protected JSONObject sendRequest(eWebServiceType _eServiceType, String _strFunction,
            JSONObject _jsonPostData, boolean _bHandleRespone) {

        // Returns a parsed JSONObject only when all of these hold: a network connection exists,
        // the stop flag is clear, _bHandleRespone is true, the body is not empty, and the body
        // parses. Every other path returns null and logs an error. Elapsed time is sent to
        // analytics on every path.
        Logger.enter();
        // Take timing
        long lStartTime = System.nanoTime();
        // Select base URL
        String strUrl = null;
        // The switch only chooses the base URL. The function name is appended to it below.
        switch (_eServiceType) {
        case SLITTE:
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                strUrl = SLITTE_WEB_SERVICE_QA;
            } else {
                strUrl = SLITTE_WEB_SERVICE;
            }
            break;
        case BARFORCE:
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                strUrl = BARFORCE_TEST_WEB_SERVICE;
            } else {
                strUrl = BARFORCE_WEB_SERVICE;
            }
            break;
        case TKWY:
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                strUrl = TKWY_WEB_SERVICE_QA;
            } else {
                strUrl = TKWY_WEB_SERVICE;
            }
            break;
        case BARFORCE_ORDER:
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                strUrl = BARFORCE_TEST_WEB_SERVICE;
            } else {
                strUrl = BARFORCE_WEB_SERVICE_ORDER;
            }
            break;
        case BARFORCE_SSL:
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                strUrl = BARFORCE_TEST_WEB_SERVICE;
            } else {
                strUrl = BARFORCE_WEB_SERVICE_SSL;
            }
            break;
        case ACCOUNT_SSL:
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                strUrl = ACCOUNT_WEB_SERVICE;
            } else {
                strUrl = ACCOUNT_WEB_SERVICE;
            }
        }

        // Without a connection no request is built. The method goes straight to the shared failure
        // exit at the end.
        if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
            if (m_bStopDataTransfer == false) {
                // The function name is added without a separator, so a function "GetData" becomes
                // the base URL followed directly by "GetData". The base constants end in a slash
                // for this reason.
                HttpPost httppost = new HttpPost(strUrl + _strFunction);
                try {
                    Logger.i("-----> REQUEST " + _strFunction);
                    // Add your data
                    StringEntity se = new StringEntity(_jsonPostData.toString(), "UTF-8");
                    httppost.setEntity(se);

                    // Add headers for charset
                    httppost.setHeader("Accept-Encoding", "gzip,deflate");
                    httppost.setHeader("Content-Type", "application/json");
                    httppost.setHeader("Connection", "Keep-Alive");

                    // Http Client
                    DefaultHttpClient httpClient = new DefaultHttpClient();

                    HttpParams httpParams = httpClient.getParams();
                    // Both limits are 120000 ms, that is two minutes: one for opening the
                    // connection and one for each wait on socket data.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    HttpResponse httpResponse;
                    try {
                        // Execute HTTP Post Request

                        httpResponse = httpClient.execute(httppost);
                        // When responses are not handled, the body is never read. The caller gets
                        // null for a request that worked as well as for one that failed.
                        if (_bHandleRespone) {

                            InputStream inputStream = httpResponse.getEntity().getContent();
                            // Wenn Content gezipped:
                            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                            if (contentEncoding != null &&
                                    contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                                // The GZIPInputStream reads the gzip header in its constructor. A
                                // body that claims gzip but is not gzip throws here and ends in
                                // the inner catch.
                                inputStream = new GZIPInputStream(inputStream);
                            }
                            BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(inputStream));

                            StringBuilder sbObject = new StringBuilder();
                            String strLine = null;
                            // readLine drops the line breaks, so a multi-line reply is joined into
                            // one string. JSON still parses, since raw line breaks may only appear
                            // between tokens. If the stop flag is raised mid-read, the loop ends
                            // with partial text.
                            while ((strLine = bufferedReader.readLine()) != null &&
                                    m_bStopDataTransfer == false) {
                                sbObject.append(strLine);
                            }
                            inputStream.close();

                            // Text cut short by a stop is rejected here by the second flag check,
                            // so a stopped read never gets parsed.
                            if (sbObject != null && sbObject.length() > 0 && m_bStopDataTransfer == false) {
                                try {
                                    // Post timing
                                    AnalyticsHelper.getTracker(SlitteApp.getAppContext()).logTime(
                                            "CAT_NETWORK",
                                            System.nanoTime() - lStartTime,
                                            "sendRequest",
                                            _strFunction);

                                    return new JSONObject(sbObject.toString());
                                } catch (Throwable t) {
                                    Logger.e(ExceptionUtils.getStackTrace(t));
                                }
                            }
                        } else {
                            // Post timing
                            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).logTime(
                                    "CAT_NETWORK",
                                    System.nanoTime() - lStartTime,
                                    "sendRequest",
                                    _strFunction);
                            return null;
                        }
                    } catch (Throwable t) {
                        Logger.e(ExceptionUtils.getStackTrace(t));
                    }
                } catch (Throwable t) {
                    Logger.e(ExceptionUtils.getStackTrace(t));
                    try {
                        AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(
                                ExceptionUtils.getStackTrace(t), false);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Shared exit for every failed or stopped case. It logs, records the elapsed time, and
        // returns null.
        Logger.e("Fehler beim Empfangen des JSON-Response!");
        // Post timing
        AnalyticsHelper.getTracker(SlitteApp.getAppContext()).logTime(
                "CAT_NETWORK",
                System.nanoTime() - lStartTime,
                "sendRequest",
                _strFunction);
        return null;
    }

    /**
     * Builds the standard request body. It holds the app name, location id, version code, device
     * data, language id and site id, plus login data when _bNeedUserData is true.
     */
    protected JSONObject getRequestData(boolean _bNeedUserData, Globals.eDataTypes type) {

        Logger.enter();
        Context context = SlitteApp.getAppContext();
        RequestData data = new RequestData();

        data.setAppName(SlitteApp.getAppName());
        data.setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
        if (_bNeedUserData) {
            data.setFBUserId(LoginManager.getInstance().getFBID());
            data.setFBAccessToken(LoginManager.getInstance().getFBAccessToken());
            // The person id from preferences is a fallback. The account data below replaces it
            // when that data and its person id are both non-null.
            data.setPersonID(Preferences.getPreference(SlitteApp.getAppContext(), "person_id", null));
            data.setWebToken(LoginManager.getInstance().getWebToken());
            if (null != ActiveCardResManager.getInstance().getAccountData() && null != ActiveCardResManager.getInstance().getAccountData().getPersonID()) {
                data.setPersonID(ActiveCardResManager.getInstance().getAccountData().getPersonID());
            }
        }
        // The numeric version code is sent as a string.
        data.setAppVersion(String.valueOf(StaticMethods.getVersionCode(context)));
        data.setDeviceData(new DeviceData(context));

        // Integer.valueOf throws NumberFormatException if the resource is not numeric. Nothing
        // here catches it, so the caller gets the exception.
        data.setLanguageId(Integer.valueOf(context.getString(R.string.language_id)));
        // The two site id resources are joined with a hyphen, so "A" and "B" become "A-B".
        data.setSiteId(context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2));
        return data.toJSON();
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // ///
    // /-- Bilder laden --------------------------------------------------------------
    // ////////////////////////////////////////////////////////////////////////////////
    protected Bitmap loadImageFromServer(String _strImage) {
        // Returns a decoded bitmap, or null for an empty name, a name excluded below, a stop, a
        // lost connection, or repeated failure.
        Logger.enter();
        // Überprüfen, ob Image leer
        if (TextUtils.isEmpty(_strImage)) {
            return null;
        }

        // Any name containing "EventImages" is rejected before a URL is built, so such images are
        // never downloaded.
        if (_strImage.contains("EventImages")) {
            return null;
        }

        // Convert URL:
        String strUrl = StaticMethods.convertURL(_strImage);

        Bitmap bmp = null;
        try {
            // Bild vom Server laden:
            HttpGet getRequest = new HttpGet(strUrl);
            // Makes up to three attempts with the same HttpGet. Each new attempt first checks that
            // no stop is pending and that the connection is still up. A non-200 status or a
            // failure while decoding leads to another try. An exception from execute leaves the
            // loop for the outer catch, and no further attempts follow.
            for (int i = 0; i < 3 &&
                    m_bStopDataTransfer == false &&
                    StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()); i++) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Each attempt uses a new client, so a failed attempt leaves the next one no
                // connection state.
                HttpResponse httpResponse = httpClient.execute(getRequest);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        InputStream inputStream = null;
                        try {
                            // Get Content
                            inputStream = httpEntity.getContent();

                            // Create Bitmap
                            bmp = BitmapFactory.decodeStream(inputStream);
                            // decodeStream can return null for data it cannot decode. That null is
                            // returned here without a retry.
                            return bmp;
                        } catch (Throwable throwable) {
                            // Decoding failed, try again
                            Logger.e(ExceptionUtils.getStackTrace(throwable));
                            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(
                                    ExceptionUtils.getStackTrace(throwable), false);
                        } finally {
                            // Close InputStream
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                    inputStream = null;
                                } catch (Throwable t) {
                                    Logger.e(ExceptionUtils.getStackTrace(t));
                                    AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(
                                            ExceptionUtils.getStackTrace(t), false);
                                }
                            }
                            // Free up resources
                            if (httpEntity != null) {
                                try {
                                    // Consuming the entity after the stream is closed releases
                                    // what remains of the content. Any error is logged and does
                                    // not change the result.
                                    httpEntity.consumeContent();
                                } catch (Throwable t) {
                                    Logger.e(ExceptionUtils.getStackTrace(t));
                                    AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(
                                            ExceptionUtils.getStackTrace(t), false);
                                }
                            }
                            // Release Connection
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                } else {
                    // A non-200 status is logged with the URL, and the loop goes on to the next
                    // attempt while attempts remain.
                    Logger.e("Fehler " + statusCode + " beim Empfangen des Bildes (" + strUrl + ")!");
                }
            }
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(
                    ExceptionUtils.getStackTrace(t), false);
        }
        // Reached after three failed attempts, a stop, a lost connection or an exception. Each of
        // these returns null.
        Logger.e("Fehler beim Empfangen des Bildes (" + strUrl + ")!");
        return null;
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // region WebService Types
    // /////////////////////////////////////////////////////////////////////////////////

    protected enum eWebServiceType {
        /**
         * Each constant picks one production and test URL pair in sendRequest's switch.
         */
        SLITTE,
        BARFORCE,
        BARFORCE_ORDER,
        TKWY,
        BARFORCE_SSL,
        ACCOUNT_SSL
    }
    // /////////////////////////////////////////////////////////////////////////////////
    // endregion WebService Types
    // /////////////////////////////////////////////////////////////////////////////////
}
