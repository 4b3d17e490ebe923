/*
 * Holds the app's single web-token session: its token, login type and token data. Creating it
 * restores them from the preferences, and each successful open or renew replaces them. Opens and
 * renews run on a background thread through request(). request() posts to the account service,
 * saves a success to the preferences under the lock the getters use, and reports a SessionStatus
 * to the current listener on the main thread. getActiveSession supplies the instance and sets the
 * listener that is told of later results.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.network.NetworkConnectorInterface;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;

import org.json.JSONObject;

/**
 * The web-token session of the account service: opened with user and password or a Facebook
 * token, renewed, logged out; kept in the preferences. Results go to LoginInterface.onLogin on
 * the UI thread.
 */
public class Session {

    private static final String PREF_WEBTOKEN = "PREF_SESSION_WEBTOKEN";
    private static final String PREF_LOGINTYPE = "PREF_SESSION_LOGINTYPE";
    private static final String PREF_WEBTOKENDATA = "PREF_SESSION_WEBTOKENDATA";

    private static Session INSTANCE;

    private final Context m_context;
    private final AccountService m_service = new AccountService();
    private LoginInterface m_listener;
    private String m_strWebToken;
    private LoginTypes m_loginType = LoginTypes.NONE;
    private WebTokenData m_webTokenData;
    private String m_strStatusMessage;

    private Session(Context _context) {
        m_context = _context;
        m_strWebToken = Preferences.getPreference(_context, PREF_WEBTOKEN, null);
        String strData = Preferences.getPreference(_context, PREF_WEBTOKENDATA, null);
        // Token, type and data are restored only when token and data were both stored. Data that
        // fails to parse drops the token and resets the type to NONE.
        if (m_strWebToken != null && strData != null) {
            try {
                m_loginType = LoginTypes.valueOf(Preferences.getPreference(_context, PREF_LOGINTYPE, LoginTypes.NONE.name()));
                m_webTokenData = new WebTokenData(new JSONObject(strData));
            } catch (Exception e) {
                Logger.e(e.getMessage());
                m_strWebToken = null;
                m_loginType = LoginTypes.NONE;
            }
        }
    }

    public static synchronized Session getActiveSession(Context _context, LoginInterface _listener) {
        // A new instance is made only on the first call or when the application context differs,
        // so callers share one session.
        if (INSTANCE == null || INSTANCE.m_context != _context.getApplicationContext()) {
            INSTANCE = new Session(_context.getApplicationContext());
        }
        // Each call replaces the listener, so only the latest caller receives onLogin, even for
        // requests started earlier.
        INSTANCE.m_listener = _listener;
        return INSTANCE;
    }

    /** Opens with a known web token, else with user name and password ("Login"). */
    public void openSession(String _webToken, String _userName, String _password) {
        Logger.enter();
        if (_webToken != null) {
            // A known token is renewed, and the user name and password are then ignored.
            request("RenewToken", LoginTypes.TOBIT, "WebToken", _webToken);
        } else {
            request("Login", LoginTypes.TOBIT, "UserName", _userName, "Password", _password);
        }
    }

    /** Opens with a known web token, else exchanges the Facebook access token ("FacebookLogin"). */
    public void openSession(String _webToken, String _facebookAccessToken) {
        Logger.enter();
        if (_webToken != null) {
            request("RenewToken", LoginTypes.FACEBOOK, "WebToken", _webToken);
        } else {
            request("FacebookLogin", LoginTypes.FACEBOOK, "FacebookAccessToken", _facebookAccessToken);
        }
    }

    /** Renews the token of an open session; a Facebook session takes the current Facebook token. */
    public void forceRenewToken() {
        Logger.enter();
        String strFacebookToken = NewFacebookManager.getINSTANCE().getAccessToken();
        // A Facebook session with a current Facebook token logs in again with it; without that
        // token it falls back to RenewToken. With type NONE nothing is sent and the listener is
        // not called.
        if (m_loginType == LoginTypes.FACEBOOK && strFacebookToken != null) {
            request("FacebookLogin", LoginTypes.FACEBOOK, "FacebookAccessToken", strFacebookToken);
        } else if (m_loginType != LoginTypes.NONE) {
            request("RenewToken", m_loginType, "WebToken", m_strWebToken);
        }
    }

    /** Forgets the session on this device only. */
    public synchronized void clearSession() {
        m_strWebToken = null;
        m_webTokenData = null;
        m_loginType = LoginTypes.NONE;
        Preferences.removePreference(m_context, PREF_WEBTOKEN);
        Preferences.removePreference(m_context, PREF_LOGINTYPE);
        Preferences.removePreference(m_context, PREF_WEBTOKENDATA);
    }

    /** Ends the web token at the server ("Logout") and forgets the session. */
    public void logout() {
        // Copied first because clearSession() nulls the field.
        final String strWebToken = m_strWebToken;
        clearSession();
        if (strWebToken != null) {
            // The Logout answer is not read; the local session is already cleared whatever the
            // server replies.
            TaskExecutor.executeAsynchronous(new Runnable() {
                @Override
                public void run() {
                    m_service.post("Logout", "WebToken", strWebToken);
                }
            });
        }
    }

    /**
     * _keyValues are name, value pairs for the request body, e.g. "UserName", name, "Password",
     * password.
     */
    private void request(final String _strFunction, final LoginTypes _type, final String... _keyValues) {
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                JSONObject response = m_service.post(_strFunction, _keyValues);
                SessionStatus status;
                synchronized (Session.this) {
                    // Set on every attempt, so it describes the latest open or renew. It is null
                    // when there was no answer or the answer has no StatusMessage.
                    m_strStatusMessage = response == null ? null : response.optString("StatusMessage", null);
                    // Success needs StatusCode 0 and a WebTokenData object; token, type and data
                    // are then set and saved together.
                    if (response != null && response.optInt("StatusCode", -1) == 0 && response.optJSONObject("WebTokenData") != null) {
                        m_strWebToken = response.optString("WebToken");
                        m_webTokenData = new WebTokenData(response.optJSONObject("WebTokenData"));
                        m_loginType = _type;
                        Preferences.setPreference(m_context, PREF_WEBTOKEN, m_strWebToken);
                        Preferences.setPreference(m_context, PREF_LOGINTYPE, _type.name());
                        Preferences.setPreference(m_context, PREF_WEBTOKENDATA, m_webTokenData.toJSON().toString());
                        status = SessionStatus.LOGGED_IN;
                    } else if (response != null && "RenewToken".equals(_strFunction)) {
                        status = SessionStatus.FORCE_LOGOUT;
                    } else {
                        status = SessionStatus.FAILED;
                    }
                }
                // The listener is read on the main thread when the post runs, so it is whichever
                // listener getActiveSession set last.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_listener != null) {
                            m_listener.onLogin(status);
                        }
                    }
                });
            }
        });
    }

    public synchronized LoginTypes getLoginType() {
        return m_loginType;
    }

    public synchronized String getWebToken() {
        return m_strWebToken;
    }

    public synchronized WebTokenData getWebTokenData() {
        return m_webTokenData;
    }

    /** The account service's message of the last open or renew (e.g. why a login was refused). */
    public synchronized String getStatusMessage() {
        return m_strStatusMessage;
    }

    /** The account service (ACCOUNT_SSL) reached the way every connector reaches its service. */
    private static class AccountService extends NetworkConnectorInterface {

        JSONObject post(String _strFunction, String... _keyValues) {
            try {
                JSONObject request = getRequestData(false, Globals.eDataTypes.None);
                // Pairs are read two at a time, and a trailing key without a value is dropped.
                for (int i = 0; i + 1 < _keyValues.length; i += 2) {
                    request.put(_keyValues[i], _keyValues[i + 1]);
                }
                return sendRequest(eWebServiceType.ACCOUNT_SSL, _strFunction, request, true);
            } catch (Exception e) {
                Logger.e(e.getMessage());
                return null;
            }
        }
    }
}
