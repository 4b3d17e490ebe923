// Stand-in for Google Play services' GooglePlayServicesUtil: the error dialog names the error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

    public static Dialog getErrorDialog(int _errorCode, Activity _activity, int _requestCode) {
        if (_errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(_activity).setMessage("Google Play services: " + _errorCode)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
