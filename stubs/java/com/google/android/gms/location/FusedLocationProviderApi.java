// Stand-in for Google Play services' FusedLocationProviderApi, served from Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class FusedLocationProviderApi {

    private final HashMap<LocationListener, android.location.LocationListener> m_listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient _client) {
        return (LocationManager) _client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the GPS provider's last known fix is returned; the real fused API may return one from
     * any source.
     */
    public Location getLastLocation(GoogleApiClient _client) {
        return manager(_client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public synchronized void requestLocationUpdates(GoogleApiClient _client, LocationRequest _request, final LocationListener _listener) {
        removeLocationUpdates(_client, _listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location _location) {
                _listener.onLocationChanged(_location);
            }

            @Override
            public void onStatusChanged(String _provider, int _status, Bundle _extras) {
            }

            @Override
            public void onProviderEnabled(String _provider) {
            }

            @Override
            public void onProviderDisabled(String _provider) {
            }
        };
        m_listeners.put(_listener, platformListener);
        // Callbacks come on the main looper here; the real API uses the calling thread's looper.
        manager(_client).requestLocationUpdates(LocationManager.GPS_PROVIDER, _request.getInterval(), 0f, platformListener,
                Looper.getMainLooper());
    }

    public synchronized void removeLocationUpdates(GoogleApiClient _client, LocationListener _listener) {
        android.location.LocationListener platformListener = m_listeners.remove(_listener);
        if (platformListener != null) {
            manager(_client).removeUpdates(platformListener);
        }
    }
}
