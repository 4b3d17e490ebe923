/*
 * Starts or stops FTL. Enabling registers a web view callback that forwards each FTL event to the
 * page and then initializes FTLManager with the activity. Disabling clears that callback and then
 * stops the game. Each event is sent as an object with an optional event entry and an optional
 * status entry, and each entry holds a numeric code and the event's text.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.FTL.FTLManager;
import com.Renrivo.android.FTL.events.OnFTLCallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Starts or stops FTL and passes its events to the callback
 *
 */
public class FTLStartCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @JSONRequired
    private boolean enabled;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        if (_requestHandler.getWebView() != null && _requestHandler.getActivity() != null){

            if (enabled){

                _requestHandler.getWebView().setFTLCallback(new IValueCallback<OnFTLCallback>() {
                    @Override
                    public void callback(OnFTLCallback Value) {
                        // Null events are dropped and not sent to the page.
                        if (Value != null){
                            injectJavascript(_requestHandler, callback, new FTLStartCallResponse(Value));
                        }
                    }
                });
                // The callback is set before Initialize, so events raised while FTL starts up
                // already have a receiver.
                FTLManager.getINSTANCE().Initialize(_requestHandler.getActivity());
            }else{
                _requestHandler.getWebView().setFTLCallback(null);
                FTLManager.getINSTANCE().StopGame();
            }
        }
    }

    private class FTLStartCallResponse {
        private FTLStatus event;
        private FTLStatus status;

        /**
         * Each entry stays null when the matching part of the event is missing. When both are
         * present, they share the same text as their description.
         */
        public FTLStartCallResponse(OnFTLCallback _event){
            if (_event.getEvent() != null){
                this.event = new FTLStatus(_event.getEvent().getValue(), _event.getText());
            }

            if (_event.getStatus() != null){
                this.status = new FTLStatus(_event.getStatus().getValue(), _event.getText());
            }
        }

        /**
         * Pair of code and description in the shape it takes when serialized to JSON.
         */
        private class FTLStatus {
            @SuppressWarnings("FieldCanBeLocal")
            private String description;
            @SuppressWarnings("FieldCanBeLocal")
            private int code;

            public FTLStatus(int _code, String _description){
                this.code = _code;
                this.description = _description;
            }
        }
    }
}
