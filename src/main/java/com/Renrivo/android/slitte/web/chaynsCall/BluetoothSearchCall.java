/*
 * Starts or stops a Bluetooth device search through the web view. While the search is enabled,
 * each non-null result goes to the page function named by callback. A Device is reduced to its
 * name, mac and UUID list, and any other value is passed through unchanged.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Searches for Bluetooth devices and passes the results to the callback
 *
 */
public class BluetoothSearchCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @JSONRequired
    private boolean enabled;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        if (_requestHandler.getWebView() != null){

            if (enabled){

                _requestHandler.getWebView().setBluetoothCallback(new IValueCallback<Object>() {
                    @Override
                    public void callback(Object Value) {
                        // Null results are dropped, so the page is never called with an empty
                        // payload.
                        if (Value != null){
                            // A Device is converted so that the JSON holds only these three fields
                            // and not the whole device object.
                            if (Value instanceof Device){
                                injectJavascript(_requestHandler, callback, new BluetoothSearchCallResponse((Device)Value));
                            } else {
                                injectJavascript(_requestHandler, callback, Value);
                            }
                        }
                    }
                }, enabled);
            } else {
                // The flag, which is false here, is passed together with the null handler.
                _requestHandler.getWebView().setBluetoothCallback(null, enabled);
            }
        }
    }

    /**
     * JSON payload shape for one found device; its fields are only read when it is serialized.
     */
    private class BluetoothSearchCallResponse {
        private String name;
        private String mac;
        private ArrayList<String> uuids;
        public BluetoothSearchCallResponse(Device _device){
            this.name = _device.getName();
            this.mac = _device.getMacAddress();
            this.uuids = _device.getUUIDS();
        }
    }
}
