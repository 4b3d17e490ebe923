// Stand-in for Google Play services' LocationRequest: the update interval the fused API asks the platform for.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long m_lInterval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Priority is ignored here, unlike Play services.
     */
    public LocationRequest setPriority(int _priority) {
        return this;
    }

    public LocationRequest setInterval(long _millis) {
        m_lInterval = _millis;
        return this;
    }

    public LocationRequest setFastestInterval(long _millis) {
        return this;
    }

    long getInterval() {
        return m_lInterval;
    }
}
