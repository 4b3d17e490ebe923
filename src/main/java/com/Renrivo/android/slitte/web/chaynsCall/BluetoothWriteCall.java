/*
 * Sends the data string to the connected Bluetooth device and forwards each write result to the
 * page function named by callback. The web view callback is set before write is issued.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Writes data to the connected Bluetooth device
 *
 */
public class BluetoothWriteCall extends BaseChaynsCall {

    @JSONRequired
    private String data;

    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        // With no web view or with null data, nothing is written and no callback is set.
        if (_requestHandler.getWebView() != null && data != null){

            _requestHandler.getWebView().setBluetoothWriteCallback(new IValueCallback<Object>() {
                @Override
                public void callback(Object Value) {
                    // The result is forwarded unchanged, including null, because injectJavascript
                    // accepts a null return value.
                    injectJavascript(_requestHandler, callback, Value);
                }
            });

            BluetoothManager.getInstance().write(data);
        }
    }
}
