/*
 * Passes the required enabled flag to SlitteActivity.pullToRefresh; when the handler's activity is
 * any other kind, the call does nothing.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Switches pull-to-refresh of the main screen's current page on (enabled) or off.
 */
public class EnablePullToRefreshCall extends BaseChaynsCall
{
    /**
     * Required because a missing key would otherwise read as false and switch refresh off.
     */
    @JSONRequired
    private boolean enabled;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler)
    {
        if (_requestHandler.getActivity() instanceof SlitteActivity)
        {
            ((SlitteActivity) _requestHandler.getActivity()).pullToRefresh(enabled);
        }
    }
}
