// Stand-in for Google Play services' GoogleApiAvailability: reports the services as available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context _context) {
        return ConnectionResult.SUCCESS;
    }
}
