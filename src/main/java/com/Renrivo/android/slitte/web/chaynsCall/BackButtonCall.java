/*
 * Registers or clears the web view's back-button handler according to the enabled flag; while a
 * handler is registered, each back press calls the page function named by callback with no return
 * value.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * User presses the back button. Event has to be called
 *
 */
public class BackButtonCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @JSONRequired
    private boolean enabled;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        if (_requestHandler.getWebView() != null) {

            // When disabled, null is handed to initBackButtonCallback in place of a handler, and
            // no JavaScript is injected by this call.
            if (enabled) {
                _requestHandler.getWebView().initBackButtonCallback(new ICallback() {
                    @Override
                    public void callback() {
                        injectJavascript(_requestHandler, callback, null);
                    }
                });
            } else {
                _requestHandler.getWebView().initBackButtonCallback(null);
            }
        }
    }
}
