package com.Renrivo.android.sdk.login.tobit.models;

/** Outcome of opening or renewing a session: logged in, refused (stays logged out), or the server ended it. */
public enum SessionStatus {
    /**
     * Declaration order fixes each value's ordinal.
     */
    LOGGED_IN, FAILED, FORCE_LOGOUT
}
