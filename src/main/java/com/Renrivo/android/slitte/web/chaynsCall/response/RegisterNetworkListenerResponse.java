/*
 * Network-state payload for the page: the numeric type code and the connection flag are
 * serialized, while the enum itself is transient and excluded.
 */
package com.Renrivo.android.slitte.web.chaynsCall.response;

import com.Renrivo.android.helpers.NetworkUtils;

public class RegisterNetworkListenerResponse
{
    private int type = 0;
    private transient NetworkUtils.NETWORK_TYPE mType;
    private boolean isConnected;

    public RegisterNetworkListenerResponse(NetworkUtils.NETWORK_TYPE _type, boolean _isConnected)
    {
        mType = _type;

        // A null network type leaves type at its default of 0.
        if (mType != null)
        {
            type = mType.getValue();
        }
        isConnected = _isConnected;
    }
}
