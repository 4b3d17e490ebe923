/*
 * Maps the numeric type from the page to a data type and starts SlitteDataService with a request
 * intent for it, using the application context. Nothing is sent back to the page.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.Intent;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Starts the data service in order to get the requested data type
 *
 */
public class GetSlitteDataCall extends BaseChaynsCall {

    /**
     * The default of -1 matches no case, so a request without a type starts no service.
     */
    @JSONRequired
    private int type = -1;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        Intent getDataIntent = null;

        // The mapping is: 0 gives All, 1 and 2 both give Ticker, 5 gives Album, 6 gives Articles
        // and 7 gives Tabs. The values 3, 4 and any other value leave the intent null.
        switch (type) {
            case 0:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);
                break;
            case 1:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                break;
            case 2:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                break;
            case 5:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Album);
                break;
            case 6:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Articles);
                break;
            case 7:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
                break;
            default:
        }

        // Only a matched type starts the service.
        if (getDataIntent != null) {
            // The application context is used, so the service starts even when the handler has no
            // activity.
            SlitteApp.getAppContext().startService(getDataIntent);
        }
    }
}
