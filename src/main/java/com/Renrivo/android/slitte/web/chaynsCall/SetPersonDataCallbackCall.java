/*
 * Registers or clears the web page's NFC person-ID callback, only on an NFC-capable device that
 * has a web view. A usable callback name posts OnNFCEvent(true) and installs a person-ID handler
 * that forwards each value it receives as personDataRFID. It also sets the RFID handler to null.
 * Otherwise the person-ID handler is cleared, and OnNFCEvent(false) is posted unless
 * SlitteApp.isSlittePro() is true.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.text.TextUtils;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

public class SetPersonDataCallbackCall extends BaseChaynsCall{

    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        if (_requestHandler.getWebView() != null && StaticMethods.isNFCCompatible(SlitteApp.getAppContext())){
            // Empty text and the literal "null", in any letter case, count as no callback, so the
            // page can unregister by sending either.
            if (this.callback != null && !TextUtils.isEmpty(this.callback) && !this.callback.equalsIgnoreCase("null")){
                EventBus.getInstance().post(new OnNFCEvent(true));
                _requestHandler.getWebView().setNFCCallbackPersonID(new IValueCallback<String>() {
                    @Override
                    public void callback(String Value) {
                        injectJavascript(_requestHandler, callback, new SetPersonDataCallbackCallResponse(Value));
                    }
                });
                // This call and SetRFIDNFCCallbackCall each null the other's handler when they
                // register their own.
                _requestHandler.getWebView().setNFCCallbackRFID(null);
            }else{
                _requestHandler.getWebView().setNFCCallbackPersonID(null);
                if (!SlitteApp.isSlittePro())EventBus.getInstance().post(new OnNFCEvent(false));
            }
        }
    }

    private class SetPersonDataCallbackCallResponse{
        /**
         * Receives the value delivered to the person-ID handler.
         */
        private String personDataRFID;

        public SetPersonDataCallbackCallResponse(String _personID){
            this.personDataRFID = _personID;
        }
    }
}
