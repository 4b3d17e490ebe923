/*
 * Connects to or disconnects from the Bluetooth device at mac through the shared BluetoothManager.
 * On connect it first registers a web view callback that forwards each connect result unchanged to
 * the page function named by callback, and then starts the connection with mac, uuid and
 * heartbeat.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Connect to Mac
 *
 */
public class BluetoothConnectCall extends BaseChaynsCall {

    @JSONRequired
    private String mac;

    /**
     * Not marked JSONRequired, so it is passed to connect as received and may be null.
     */
    private String uuid;

    private String heartbeat;

    @JSONRequired
    private String callback;

    @JSONRequired
    private boolean connect;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        // Without a web view or a mac nothing happens, and that includes a disconnect request.
        if (_requestHandler.getWebView() != null && mac != null){

            if (connect){

                _requestHandler.getWebView().setBluetoothConnectCallback(new IValueCallback<Object>() {
                    @Override
                    public void callback(Object Value) {
                        injectJavascript(_requestHandler, callback, Value);
                    }
                });

                BluetoothManager.getInstance().connect(mac, uuid, heartbeat);
            }else{
                // Disconnect registers no callback, so the page gets no answer for it.
                BluetoothManager.getInstance().disconnectFromDevice();
            }
        }
    }

}
