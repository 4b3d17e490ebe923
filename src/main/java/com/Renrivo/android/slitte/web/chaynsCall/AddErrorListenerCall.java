/*
 * Registers a listener on the page's web view for the given filter. Each error the web view
 * reports (line, column, source and message) is sent to the page function named by callback
 * through injectJavascript. Both keys must be in the call's JSON; without a web view nothing is
 * registered.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.response.AddErrorListenerCallResponse;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Hands each console error of the page whose message contains the filter to the callback.
 */
public class AddErrorListenerCall extends BaseChaynsCall
{
    @JSONRequired
    private String filter;

    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler)
    {
        if (_requestHandler.getWebView() != null)
        {
            _requestHandler.getWebView().addErrorListener(filter, new IValueCallback<AddErrorListenerCallResponse>()
            {
                @Override
                public void callback(AddErrorListenerCallResponse Value)
                {
                    injectJavascript(_requestHandler, callback, Value);
                }
            });
        }
    }
}
