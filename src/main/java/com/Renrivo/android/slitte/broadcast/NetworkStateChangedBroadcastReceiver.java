/*
 * Turns each broadcast it receives into an OnNetworkChangeEvent on the app's event bus. The event
 * describes the network's type and whether it is connected, or no network when no network info is
 * available.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.Renrivo.android.helpers.NetworkUtils;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.chaynsCall.response.RegisterNetworkListenerResponse;

/** Posts the current network state on every connectivity change. */
public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context _context, Intent _intent)
    {
        NetworkInfo info = NetworkUtils.getNetworkInfo(_context);
        // A null info is reported as NO_NETWORK with connected false. Otherwise the type comes
        // from both the type and the subtype of the info.
        EventBus.getInstance().post(new OnNetworkChangeEvent(info != null
                ? new RegisterNetworkListenerResponse(NetworkUtils.getType(info.getType(), info.getSubtype()), info.isConnected())
                : new RegisterNetworkListenerResponse(NetworkUtils.NETWORK_TYPE.NO_NETWORK, false)));
    }
}
