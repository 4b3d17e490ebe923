/*
 * Acts only when the page runs in a WebActivity; in any other activity the call does nothing. It
 * wraps the data field in CloseInternalURLCallData, serialises that with Gson, stores the JSON
 * under BUNDLE_RESULT_OBJECT with RESULT_OK, and finishes the activity. The wrapper gives the JSON
 * the shape {"data":…}; Gson leaves the key out when data is null.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.app.Activity;
import android.content.Intent;

import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.google.gson.Gson;

/**
 * Closes the WebActivity the page runs in and hands its data to the page that opened it
 * (ShowInternalURL reads it back).
 */
public class CloseInternalURLCall extends BaseChaynsCall
{
    private Object data;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler)
    {
        Activity activity = _requestHandler.getActivity();
        if (activity instanceof WebActivity)
        {
            String json = new Gson().toJson(new CloseInternalURLCallData(data));
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(WebActivity.BUNDLE_RESULT_OBJECT, json));
            activity.finish();
        }
    }

    public static class CloseInternalURLCallData
    {
        private Object data;

        CloseInternalURLCallData(Object _data)
        {
            data = _data;
        }

        public Object getData()
        {
            return data;
        }
    }
}
