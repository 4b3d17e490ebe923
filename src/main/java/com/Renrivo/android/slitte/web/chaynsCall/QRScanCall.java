/*
 * Registers a web view callback for QR results and then starts CameraActivity for a result. The
 * scanned text comes back to the page function named by callback, as qrCode.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.Intent;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Opens the camera to scan a QR code and passes the result to the callback
 *
 */
public class QRScanCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        // A null callback name stops the scan from being started at all.
        if (_requestHandler.getWebView() != null && _requestHandler.getActivity() != null && callback != null){

            _requestHandler.getWebView().setQRCodeCallback(new IValueCallback<String>() {
                @Override
                public void callback(String Value) {
                    injectJavascript(_requestHandler, callback, new QRScanCallResponse(Value));
                }
            });



            // The request code CameraActivity.REQUEST_IMAGE_CAPTURE identifies this result when it
            // comes back to the activity.
            Intent camera = new Intent(SlitteApp.getAppContext(), CameraActivity.class);
            _requestHandler.getActivity().startActivityForResult(camera, CameraActivity.REQUEST_IMAGE_CAPTURE);
        }
    }


    /**
     * JSON payload with the scanned text, passed on exactly as the callback received it.
     */
    private class QRScanCallResponse{
        @SuppressWarnings("FieldCanBeLocal")
        private String qrCode;

        public QRScanCallResponse(String _qrCode){
            this.qrCode = _qrCode;
        }
    }
}
