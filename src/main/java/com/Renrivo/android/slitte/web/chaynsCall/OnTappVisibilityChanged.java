/*
 * Registers a web view callback that turns each visibility-change string into one of three events
 * and sends the event's ordinal to the page function named by callback.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Passes visibility changes of the tapp to the callback
 *
 */
public class OnTappVisibilityChanged extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        if (_requestHandler.getWebView() != null){

            _requestHandler.getWebView().setVisibleChangeCallback(new IValueCallback<String>() {
                @Override
                public void callback(String Value) {
                    // Null strings are ignored, and the page is not called for them.
                    if (Value != null){

                        // Matching is by substring. A string with both "onLoad" and "onFocus"
                        // gives refresh, "onFocus" alone gives show, and anything else, including
                        // "onLoad" alone, gives hide.
                        TappEvent tappEvent = TappEvent.ON_HIDE;
                        if (Value.contains("onLoad") && Value.contains("onFocus")){
                            tappEvent = TappEvent.ON_REFRESH;
                        } else if (Value.contains("onFocus")){
                            tappEvent = TappEvent.ON_SHOW;
                        }

                        // The ordinal is what gets sent, so the page sees 0 for show, 1 for hide
                        // and 2 for refresh.
                        injectJavascript(_requestHandler, callback, new OnTappVisibilityChangedResponse(tappEvent.ordinal()));
                    }
                }
            });

        }
    }

    private class OnTappVisibilityChangedResponse {
        @SuppressWarnings("FieldCanBeLocal")
        private int tappEvent;
        public OnTappVisibilityChangedResponse(int _tappEvent){
            this.tappEvent = _tappEvent;
        }
    }

    /**
     * The page reads these constants by position, so reordering them changes the numbers it
     * receives.
     */
    private enum TappEvent {
        ON_SHOW,
        ON_HIDE,
        ON_REFRESH,
    }
}
