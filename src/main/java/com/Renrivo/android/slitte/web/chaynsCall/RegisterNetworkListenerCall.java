/*
 * Answers a web page's request for network state and always replies to the named callback when it
 * is set. With ongoing true, it registers a listener on the web view that forwards each later
 * RegisterNetworkListenerResponse to that callback. Otherwise it reads the current NetworkInfo
 * once and replies right away. Nothing happens when callback is null.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.net.NetworkInfo;

import com.Renrivo.android.helpers.NetworkUtils;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.response.RegisterNetworkListenerResponse;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

public class RegisterNetworkListenerCall extends BaseChaynsCall{

    @JSONRequired
    private String callback;
    /**
     * Chooses between a lasting listener (true) and a single snapshot (false); like callback, it
     * is never assigned within this class.
     */
    private boolean ongoing;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        if (this.callback != null){
            if (ongoing){
                // The anonymous callback captures _requestHandler and the callback name, so later
                // network changes reach the page that made this request.
                _requestHandler.getWebView().setNetworkListenerCallback(new IValueCallback<RegisterNetworkListenerResponse>() {
                    @Override
                    public void callback(RegisterNetworkListenerResponse Value) {
                        injectJavascript(_requestHandler, callback, Value);
                    }
                });
            }else{
                NetworkInfo info = NetworkUtils.getNetworkInfo(SlitteApp.getAppContext());
                // A null NetworkInfo is reported as NO_NETWORK and disconnected rather than
                // skipped, so this branch answers the page in every case.
                if (info != null)injectJavascript(_requestHandler, callback, new RegisterNetworkListenerResponse(NetworkUtils.getType(info.getType(),info.getSubtype()), info.isConnected()));
                else injectJavascript(_requestHandler, callback, new RegisterNetworkListenerResponse(NetworkUtils.NETWORK_TYPE.NO_NETWORK, false));
            }
        }
    }
}
