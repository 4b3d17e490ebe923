/*
 * Base type for native calls that the web page asks to run; each subclass implements call and
 * answers the page by injecting JavaScript into the request handler's web view. Both helpers post
 * their work to the web view and do not call loadUrl directly, so callbacks may use them from
 * threads other than the UI thread.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

public abstract class BaseChaynsCall {

    private Object addJSONParam;

    public abstract void call(NewChaynsRequestHandler _requestHandler);

    /**
     * Loads _value as given, so the caller must pass a complete URL such as a javascript: string.
     */
    protected void injectJavascript(final NewChaynsRequestHandler _requestHandler, final String _value){
        if (_requestHandler.getWebView() != null){
            _requestHandler.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    _requestHandler.getWebView().loadUrl(_value);
                }
            });

        }
    }

    /**
     * Builds a javascript: URL that calls _callback with the handler's JSON form of a
     * ChaynsCallReturn made from addJSONParam and _retVal. For example, callback "cb" gives
     * "javascript:cb(<json>)". It does nothing when the web view or the callback name is null.
     */
    protected void injectJavascript(final NewChaynsRequestHandler _requestHandler, final String _callback, Object _retVal){

        if (_requestHandler.getWebView() != null && _callback != null){
            final ChaynsCallReturn callReturn = new ChaynsCallReturn( addJSONParam, _retVal);
            _requestHandler.getWebView().post(new Runnable() {
                @Override
                public void run() {

                    _requestHandler.getWebView().loadUrl("javascript:" + _callback + "(" + _requestHandler.getJSONString(callReturn) + ")");
                }
            });

        }
    }
}
