/*
 * Registers the sub tapp from the request with SubTappManager after linking it to the current tab
 * and naming it from its own ID.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Adds or updates a sub tapp
 *
 */
public class CreateOrUpdateSubTapp extends BaseChaynsCall {

    @JSONRequired
    private SubTapp tapp;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        // A null tapp is ignored.
        if (tapp != null){

            // Set parent tab id if set from slitte
            if (_requestHandler.getTab() != null){
                tapp.setParentTappID(_requestHandler.getTab().getTappID());
            }
            // The name comes from the ID and overwrites any name that was sent; for example, ID 42
            // gives "SubTapp42".
            tapp.setName("SubTapp" + tapp.getTappID());

            SubTappManager.getINSTANCE().addSubTapp(tapp);
        }
    }
}
