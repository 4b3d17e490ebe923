package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Shows (enabled) the page's floating button with a text or an icon, in its colours, or hides it;
 * a tap calls the page's callback.
 */
public class UpdateFloatingActionButtonCall extends BaseChaynsCall
{
    @JSONRequired
    private boolean enabled;

    /**
     * The look fields are optional; absent ones reach showFabButton as null.
     */
    private String text;

    private String icon;

    private String color;

    private String colorText;

    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler)
    {
        // Without a web view, the button is neither shown nor hidden.
        if (_requestHandler.getWebView() == null)
        {
            return;
        }
        if (enabled)
        {
            // Each show hands over a new tap handler bound to this call's callback name.
            _requestHandler.getWebView().showFabButton(text, icon, color, colorText, new ICallback()
            {
                @Override
                public void callback()
                {
                    injectJavascript(_requestHandler, callback, null);
                }
            });
        }
        else
        {
            _requestHandler.getWebView().hideFabButton();
        }
    }
}
