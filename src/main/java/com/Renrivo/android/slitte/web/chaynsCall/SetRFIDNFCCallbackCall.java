/*
 * Handles raw RFID reads for the web page, only on an NFC-capable device that has a web view. A
 * non-null callback posts OnNFCEvent(true), installs an RFID handler that forwards each read as
 * nfcRFID, and sets the person-ID handler to null. A null callback clears the RFID handler and,
 * unless SlitteApp.isSlittePro() is true, posts OnNFCEvent(false).
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

public class SetRFIDNFCCallbackCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        if (_requestHandler.getWebView() != null && StaticMethods.isNFCCompatible(SlitteApp.getAppContext())) {
            // Unlike the person-data call, only null disables here; an empty string or the text
            // "null" still registers a handler.
            if (this.callback != null){
                EventBus.getInstance().post(new OnNFCEvent(true));
                _requestHandler.getWebView().setNFCCallbackRFID(new IValueCallback<String>() {
                    @Override
                    public void callback(String Value) {
                        injectJavascript(_requestHandler, callback, new SetRFIDNFCCallbackCallResponse(Value));
                    }
                });
                _requestHandler.getWebView().setNFCCallbackPersonID(null);
            }else{
                _requestHandler.getWebView().setNFCCallbackRFID(null);
                if (!SlitteApp.isSlittePro())EventBus.getInstance().post(new OnNFCEvent(false));
            }
        }
    }

    private class SetRFIDNFCCallbackCallResponse{
        /**
         * Receives the value delivered to the RFID handler.
         */
        private String nfcRFID;

        public SetRFIDNFCCallbackCallResponse(String _nfcid){
            this.nfcRFID = _nfcid;
        }
    }
}
