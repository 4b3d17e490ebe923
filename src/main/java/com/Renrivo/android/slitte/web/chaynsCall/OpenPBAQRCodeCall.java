/*
 * Opens PayByAppCardActivity with the action INTENT_PBA_CREATE when the user is logged in, an
 * activity is present and account data exists. Otherwise it does nothing, and in neither case does
 * it report back to the page.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.Intent;

import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

/**
 * Opens the Pay-by-App card screen if the user is logged in and account data exists
 *
 */
public class OpenPBAQRCodeCall extends BaseChaynsCall {

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        // The account data check is evaluated last and only runs after the login and activity
        // checks pass.
        if (LoginManager.getInstance().isLoggedIn() && _requestHandler.getActivity() != null
                && ActiveCardResManager.getInstance().getAccountData() != null){

            Intent intent = new Intent(_requestHandler.getActivity(), PayByAppCardActivity.class);
            intent.setAction("INTENT_PBA_CREATE");
            _requestHandler.getActivity().startActivity(intent);
        }
    }
}
