/*
 * Asks the server for its version info and stores the server's current version and force-show flag
 * in the preferences. It posts an update event when the server has a newer build, then reports OK,
 * WARNING or STOP to the listener given at construction.
 */
package com.Renrivo.android.helpers;

import android.content.Context;

import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.json.JSONObject;

/**
 * Compares this app's version code with the server's versions: below MinVersion the app must
 * stop, below WarnVersion it warns; a newer CurrentVersion is offered as update.
 */
public class ClientVersionChecker {

    public enum eVersionCheckStati {
        OK, WARNING, STOP
    }

    private final IClientVersionChecker m_listener;

    public ClientVersionChecker(IClientVersionChecker _listener) {
        m_listener = _listener;
    }

    /** Blocking; tells the listener only when the server answered. */
    public void checkVersion(Context _context) {
        Logger.enter();
        JSONObject version = new SlitteDataConnector().versionCheck();
        // A missing StatusCode reads as -1, so an answer without it ends the check like a failed
        // one.
        if (version == null || version.optInt("StatusCode", -1) != 0) {
            return;
        }
        int iVersion = StaticMethods.getVersionCode(_context);
        Preferences.setPreference(_context, "PREF_SERVER_APKVERSION", version.optInt("CurrentVersion"));
        Preferences.setPreference(_context, "PREF_SERVER_FORCE_SHOW_UPDATE", version.optBoolean("ForceShowUpdate"));
        // The update event is posted independently of the status below, so it can come together
        // with STOP or WARNING. A missing CurrentVersion reads as 0 and posts nothing.
        if (version.optInt("CurrentVersion") > iVersion) {
            EventBus.getInstance().post(new OnUpdateAvailableEvent());
        }
        // MinVersion is checked before WarnVersion. With this build at 40, MinVersion 42 gives
        // STOP even if WarnVersion is 45; at 43 the same answer gives WARNING. A missing field
        // reads as 0 and triggers for no non-negative version code.
        if (iVersion < version.optInt("MinVersion")) {
            m_listener.callbackClientVersionCheckResult(eVersionCheckStati.STOP, version.optString("StopMessage"));
        } else if (iVersion < version.optInt("WarnVersion")) {
            m_listener.callbackClientVersionCheckResult(eVersionCheckStati.WARNING, version.optString("WarningMessage"));
        } else {
            m_listener.callbackClientVersionCheckResult(eVersionCheckStati.OK, null);
        }
    }
}
