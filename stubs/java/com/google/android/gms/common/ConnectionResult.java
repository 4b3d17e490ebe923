// Stand-in for Google Play services' ConnectionResult (the Play services app is not on this machine).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int m_iErrorCode;

    public ConnectionResult(int _errorCode) {
        m_iErrorCode = _errorCode;
    }

    public int getErrorCode() {
        return m_iErrorCode;
    }
}
