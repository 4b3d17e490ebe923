package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Shows (enabled) or hides the page's button in the action bar; a click calls the page's callback.
 */
public class CaptionButtonCall extends BaseChaynsCall
{
    @JSONRequired
    private boolean enabled;

    private String name;

    private String callback;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler)
    {
        if (_requestHandler.getWebView() != null)
        {
            // A button needs a name: enabled without a name is passed on as null, the same as
            // disabled.
            _requestHandler.getWebView().initNewURLTabCaptionButton(enabled && name != null ? this : null, _requestHandler);
        }
    }

    public String getName()
    {
        return name;
    }

    public void onClick(NewChaynsRequestHandler _requestHandler)
    {
        // The page's callback is called with no value.
        injectJavascript(_requestHandler, callback, null);
    }
}
