/*
 * Asks the app to switch to another tapp by posting an OnSelectTapEvent on the EventBus from the
 * UI thread. Optional params are joined into one query string. The target is taken from id,
 * internalName, showName or position, in that order of preference. If none of them is set, nothing
 * is posted.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

import java.util.ArrayList;

public class SelectTappCall extends BaseChaynsCall {

    private int id = -1, position = -1;
    private ArrayList<String> params;
    private String internalName, showName;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        String urlParams = null;
        // Example: params ["a=1","b=2"] gives "a=1&b=2"; null or empty params leave urlParams
        // null.
        if (this.params != null && this.params.size() > 0){
            urlParams = "";
            for(int i = 0; i < this.params.size(); i++)urlParams += (i != 0 ? "&" : "") + this.params.get(i);
        }
        // Copied into a final local so the Runnable can capture it.
        final String fURLParams = urlParams;

        // With no activity the event is dropped, because posting happens only inside
        // runOnUiThread.
        if (_requestHandler.getActivity() != null)_requestHandler.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // position is sent as its decimal string through the same String constructor used
                // for the names, e.g. 3 becomes "3".
                if (id > -1)EventBus.getInstance().post(new OnSelectTapEvent(id, fURLParams));
                else if (internalName != null)EventBus.getInstance().post(new OnSelectTapEvent(internalName, fURLParams));
                else if (showName != null)EventBus.getInstance().post(new OnSelectTapEvent(showName, fURLParams));
                else if (position > - 1)EventBus.getInstance().post(new OnSelectTapEvent(position + "", fURLParams));
            }
        });
    }
}
