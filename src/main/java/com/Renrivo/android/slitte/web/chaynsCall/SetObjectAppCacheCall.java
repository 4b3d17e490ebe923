package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Keeps the page's object in the app cache under its key and type, owned by the page's tapp
 * (protected ones readable by the tapps in tappIDs); without an object the entry is deleted.
 */
public class SetObjectAppCacheCall extends BaseChaynsCall
{
    @JSONRequired
    private String key;

    @JSONRequired
    private AppCacheManager.AppCacheType type;

    /**
     * Optional; null when the JSON leaves it out.
     */
    private ArrayList<Integer> tappIDs;

    private Object object;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler)
    {
        // The owning tapp comes from the page's tab, never from the JSON; without a tab it is 0.
        int iTappID = _requestHandler.getTab() != null ? _requestHandler.getTab().getTappID() : 0;
        AppCacheManager.getINSTANCE().setValue(new AppCacheValue(key, type, iTappID, tappIDs, object));
    }
}
