package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Hands the object the app cache keeps under the key and type, as the page's tapp may read it, to
 * the callback (none if there is none).
 */
public class GetObjectAppCacheCall extends BaseChaynsCall
{
    @JSONRequired
    private String key;

    @JSONRequired
    private AppCacheManager.AppCacheType type;

    @JSONRequired
    private String callback;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler)
    {
        // Without a tab, the page reads as tapp 0.
        int iTappID = _requestHandler.getTab() != null ? _requestHandler.getTab().getTappID() : 0;
        AppCacheValue value = AppCacheManager.getINSTANCE().getValue(key, iTappID, type);
        // A missing entry still calls the callback, with a null object.
        injectJavascript(_requestHandler, callback, new GetObjectAppCacheCallResponse(value != null ? value.getObject() : null));
    }

    private class GetObjectAppCacheCallResponse
    {
        private Object object;

        public GetObjectAppCacheCallResponse(Object _object)
        {
            object = _object;
        }
    }
}
