/*
 * Handles a login request from the web page. The first URL parameter is passed to the web view as
 * extra login params. Then, depending on the current login state and whether Facebook permissions
 * were requested, it starts a plain login, starts a Facebook login with those permissions, or asks
 * an existing Facebook session for them.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

import java.util.ArrayList;

public class TobitLoginCall extends BaseChaynsCall
{
    private ArrayList<String> fbPermissions;
    private ArrayList<String> urlParams;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler)
    {
        if (_requestHandler.getActivity() == null)
        {
            return;
        }

        // set tobit login extra params with the first parameter
        if (_requestHandler.getWebView() != null && urlParams != null && urlParams.size() > 0)
        {

            // Only the first parameter is used; a null or empty one leaves the web view's extra
            // params as they were.
            String param = urlParams.get(0);
            if (param != null && param.length() > 0)
            {
                _requestHandler.getWebView().setTobitLoginExtraParams(param);
            }
        }

        // A plain login starts only when the user is not logged in and no permissions are
        // requested. A logged-in user with no permissions matches none of the branches, so nothing
        // happens.
        if (!LoginManager.getInstance().isLoggedIn() && (fbPermissions == null || fbPermissions.size() == 0))
        {
            LoginManager.getInstance().login(_requestHandler.getActivity(), false);
        }
        else if (!LoginManager.getInstance().isFBLoggedIn() && fbPermissions != null && fbPermissions.size() > 0)
        {
            LoginManager.getInstance().login(_requestHandler.getActivity(), false, LoginTypes.FACEBOOK, fbPermissions);
        }
        else if (LoginManager.getInstance().isFBLoggedIn() && fbPermissions != null && fbPermissions.size() > 0)
        {
            LoginManager.getInstance().requestPermissions(_requestHandler.getActivity(), _requestHandler.getFacebookCallbackManager(), fbPermissions);
        }
    }
}
