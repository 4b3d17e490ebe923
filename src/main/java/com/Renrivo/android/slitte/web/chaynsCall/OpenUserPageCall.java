/*
 * Opens UserActivity for a logged-in user, unless the current activity is already a UserActivity.
 * The params list is passed along as one joined string.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.Intent;

import com.Renrivo.android.slitte.UserActivity;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

import java.util.ArrayList;

/**
 * Starts a UserActivity and passes the url params to it
 *
 */
public class OpenUserPageCall extends BaseChaynsCall {

    private ArrayList<String> params;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        if (_requestHandler.getActivity() != null && !(_requestHandler.getActivity() instanceof UserActivity) && LoginManager.getInstance().isLoggedIn()){

            Intent intent = new Intent(_requestHandler.getActivity(), UserActivity.class);

            // Null or empty params add no extra to the intent.
            if(params != null && params.size() > 0){
                String strParams = "";

                // Items are joined with "&" only between them, so ["a=1","b=2"] gives "a=1&b=2".
                for (int i = 0; i < params.size(); i++) {
                    strParams += params.get(i) + (i < params.size() - 1 ? "&" : "");
                }
                intent.putExtra("INTENT_EXTRA_URL_PARAMS", strParams);
            }
            _requestHandler.getActivity().startActivity(intent);
        }
    }
}
