/*
 * Asks AccountManager for the account data each time the page makes this call; nothing is sent
 * back, and the request handler is not used.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

/**
 * Requests the account data again
 *
 */
public class RefreshAccountDataCall extends BaseChaynsCall {

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        AccountManager.getInstance().getAccountData();
    }
}
