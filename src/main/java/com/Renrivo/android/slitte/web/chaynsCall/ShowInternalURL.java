/*
 * Opens a URL in the app's WebActivity with a title and can pass a close value back to the page.
 * Without a callback the activity is simply started. With one, a close handler is set on the web
 * view and the activity is started for result with INTERNAL_URL_CLOSE_RESULT. The handler later
 * parses the string it receives as CloseInternalURLCallData and sends its data as closeParam.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.Intent;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;
import com.google.gson.Gson;

public class ShowInternalURL extends BaseChaynsCall {

    /**
     * Request code passed to startActivityForResult when a callback is set; it is public and
     * static but not final.
     */
    public static int INTERNAL_URL_CLOSE_RESULT = 6347;
    @JSONRequired
    private String url;
    private String callback, title;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        if (_requestHandler.getActivity() != null && _requestHandler.getWebView() != null) {
            Intent intent = new Intent(_requestHandler.getActivity(), WebActivity.class);
            intent.putExtra("INTENT_EXTRA_URL_EXTERN", this.url);
            // A missing title falls back to the location_name string resource; the field itself is
            // overwritten, so this object keeps the default afterwards.
            if (this.title == null)this.title = SlitteApp.getAppContext().getString(R.string.location_name);
            intent.putExtra("INTENT_EXTRA_TITLE", this.title);
            if (this.callback != null){
                // The handler is set before the activity is started, so it is already in place
                // when the internal page closes.
                _requestHandler.getWebView().setCloseInternalCallback(new IValueCallback<String>() {
                    @Override
                    public void callback(String Value) {
                        CloseInternalURLCall.CloseInternalURLCallData data = null;
                        try {
                            // Any parse failure leaves data null, and the page then receives a
                            // null closeParam rather than no reply.
                            data = new Gson().fromJson(Value, CloseInternalURLCall.CloseInternalURLCallData.class);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        injectJavascript(_requestHandler, callback, new ShowInternalURLResponse(data != null ? data.getData() : null));
                    }
                });
                _requestHandler.getActivity().startActivityForResult(intent, INTERNAL_URL_CLOSE_RESULT);
            }else _requestHandler.getActivity().startActivity(intent);
        }
    }

    private class ShowInternalURLResponse{

        private Object closeParam;

        public ShowInternalURLResponse(Object _closeParam){
            this.closeParam = _closeParam;
        }
    }
}
