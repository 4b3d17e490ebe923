/*
 * Removes a sub tapp by its ID from SubTappManager and/or finishes the current activity, as the
 * two flags select. Both actions can run in one call, and removal comes first.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONOptionalRequired;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Removes a sub tapp and/or closes its activity
 *
 */
public class CloseOrRemoveSubTapp extends BaseChaynsCall {

    @JSONRequired
    private int tappID;

    @JSONOptionalRequired
    private boolean close;

    @JSONOptionalRequired
    private boolean remove;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        // Both flags default to false, so a request that sends neither does nothing.
        if (remove){
            SubTappManager.getINSTANCE().removeSubTapp(tappID);
        }

        // Only a WebActivity is finished; any other host activity stays open even when close is
        // true.
        if (close && _requestHandler.getActivity() instanceof WebActivity){
            _requestHandler.getActivity().finish();
        }
    }
}
