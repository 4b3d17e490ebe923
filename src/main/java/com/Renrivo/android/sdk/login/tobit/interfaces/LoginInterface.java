package com.Renrivo.android.sdk.login.tobit.interfaces;

import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;

/** Told by the Session how an open or renew of the web-token session ended. */
public interface LoginInterface {

    /**
     * Called on the UI thread. FORCE_LOGOUT means the server refused a token renew.
     */
    void onLogin(SessionStatus _status);
}
