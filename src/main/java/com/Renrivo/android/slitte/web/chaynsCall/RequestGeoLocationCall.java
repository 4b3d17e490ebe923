/*
 * Starts location delivery for a web page, or stops it when the request can't be served. With a
 * callback, it asks the web view for live location, and each reported speed triggers a reply. That
 * reply combines the speed with the latitude and longitude last stored in preferences. A one-off
 * request is not served while permanent scanning runs. In that case, and when callback is null,
 * getLiveGeoLocation is called with false, false and no callback.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

public class RequestGeoLocationCall extends BaseChaynsCall{

    @JSONRequired
    private String callback;
    private boolean permanent;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        if (_requestHandler.getWebView() != null) {
            if (callback != null) {
                // A permanent request is always served; a one-off request is served only when no
                // permanent scan is running.
                if (permanent || !_requestHandler.getWebView().isGPSPermanentScanning()) {
                    _requestHandler.getWebView().getLiveGeoLocation(true, permanent, new IValueCallback<Float>() {
                        @Override
                        public void callback(Float _speed) {
                            // Coordinates are read from preferences as strings, not from the
                            // callback, and default to "-1.0" when the keys are absent.
                            String strLong = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0");
                            String strLat = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0");
                            injectJavascript(_requestHandler, callback, new RequestGeoLocationCallResponse(strLat, strLong, _speed));
                        }
                    });
                }else _requestHandler.getWebView().getLiveGeoLocation(false, false, null);
            }else _requestHandler.getWebView().getLiveGeoLocation(false, false, null);
        }
    }

    private class RequestGeoLocationCallResponse{
        private String latitude, longitude;
        /**
         * The -1 initializer is always overwritten, because the only constructor sets speed.
         */
        private float speed = -1;

        public RequestGeoLocationCallResponse(String _lat, String _long, float _speed){
            this.latitude = _lat;
            this.longitude = _long;
            this.speed = _speed;
        }
    }
}
