/*
 * Makes sure Bluetooth is on. If it is off, the code registers a callback for the enable result
 * and asks BluetoothManager to enable it through the activity. If it is already on, it reports
 * enabled true at once. In both cases the page receives a payload with one enabled boolean.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Enable Bluetooth
 *
 */
public class EnableBluetoothCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        // Both a web view and an activity are needed; without either, nothing is reported.
        if (_requestHandler.getWebView() != null && _requestHandler.getActivity() != null){

            if (!BluetoothManager.getInstance().isBluetoothEnabled()){
                // The result callback is registered before enableBluetooth is called, so the
                // outcome has a receiver when it arrives.
                _requestHandler.getWebView().setBluetoothEnabledCallback(new IValueCallback<Boolean>() {
                    @Override
                    public void callback(final Boolean Value) {
                        injectJavascript(_requestHandler, callback, new EnableBluetoothCallResponse(Value));
                    }
                });
                BluetoothManager.getInstance().enableBluetooth(_requestHandler.getActivity());
            } else if (callback != null){
                injectJavascript(_requestHandler, callback, new EnableBluetoothCallResponse(true));
            }
        }
    }

    /**
     * JSON payload carrying only the enabled flag.
     */
    private class EnableBluetoothCallResponse {
        private boolean enabled;
        public EnableBluetoothCallResponse(boolean _enabled){
            this.enabled = _enabled;
        }
    }
}
