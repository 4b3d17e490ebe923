/*
 * Finds the device position through the fused location provider and turns it into a TKWYAddress.
 * updateUserLocation registers a high-accuracy listener and a 10-second timer. A fix from the
 * listener, or the last known position when the timer fires with no fix stored, goes to
 * setUserLocation. For a fix under 1000 m accuracy, setUserLocation stops the updates,
 * reverse-geocodes it through getAddressFromGPSPosition, and passes the result on by callback or
 * event. The singleton's location, listener and timer fields are shared by these steps, and
 * getAddressFromGPSPosition works only on the location that setUserLocation stored.
 */
package com.Renrivo.android.helpers;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.events.OnAdressSelectedEvent;
import com.Renrivo.android.slitte.events.OnGPSAdressUpdateEvent;
import com.Renrivo.android.slitte.events.OnStopProgressBarEvent;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as one shared instance through getINSTANCE, so the listener, timer and location fields are
 * shared by every caller.
 */
public class GPSManager {
    private static GPSManager INSTANCE = null;
    private LocationListener m_LocationListener = null;
    private LocationListener m_liveLocationListener = null;
    /**
     * Holds the pending fallback timer of the latest updateUserLocation; it is stopped before a
     * new one is created and whenever updates stop.
     */
    private Timer m_10SecTimer = null;
    /**
     * Last location passed to setUserLocation, whatever its accuracy; the timer fallback and
     * getAddressFromGPSPosition both read it.
     */
    private Location m_Location = null;
    /**
     * Starts true, turns false only when updateUserLocation finds the API client unconnected, and
     * turns true again on the next fix.
     */
    private boolean m_bHasLocation = true;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static GPSManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new GPSManager();
        }

        return INSTANCE;
    }

    /**
     * With _on true, updates are requested every 500 ms for the stored listener; with _on false
     * they are removed and the listener is forgotten. A null listener keeps the one stored
     * earlier, so getLiveLocationData(null, false) stops the current live updates.
     */
    public void getLiveLocationData(LocationListener _listener, boolean _on) {
        if (_listener != null)
            m_liveLocationListener = _listener;

        if(m_liveLocationListener != null && _on) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(500);
            locationRequest.setFastestInterval(500);

            LocationServices.FusedLocationApi.requestLocationUpdates(SlitteApp.getGoogleApiClient(), locationRequest, m_liveLocationListener);
        }
        else if (m_liveLocationListener != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(SlitteApp.getGoogleApiClient(), m_liveLocationListener);
            m_liveLocationListener = null;
        }
    }

    /**
     * Nothing is stored when the provider has no last location; the coordinates are kept as
     * decimal strings under the two preference keys.
     */
    public void saveLastKnwownLocation() {
        Location location = LocationServices.FusedLocationApi.getLastLocation(SlitteApp.getGoogleApiClient());
        if (location != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(location.getLongitude()));
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(location.getLatitude()));
        }
    }

    public Location getLastKnownLocation() {
        return LocationServices.FusedLocationApi.getLastLocation(SlitteApp.getGoogleApiClient());
    }

    /**
     * Startet die Standortabfrage; liefert false, wenn der Google API Client nicht verbunden ist
     */
    public boolean updateUserLocation(final IValueCallback<TKWYAddress> _addressCallback) {
        // The listener is created on the first call and reused afterwards;
        // stopUserLocationListener only unregisters it.
        if (m_LocationListener == null) {
            m_LocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Logger.enter();
                    m_bHasLocation = true;

                    String providerName = location.getProvider();
                    Logger.i("Fix von Provider: " + providerName);

                    // Each fix is handled on a background task because setUserLocation
                    // reverse-geocodes, which may go to the network.
                    TaskExecutor.executeAsynchronous(new Runnable() {
                        @Override
                        public void run() {
                            setUserLocation(location, _addressCallback);
                        }
                    });
                }
            };
        }

        boolean locationIsUpdating = false;
        if (SlitteApp.isGoogleApiClientConnected()) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Asks for a fix every 3 s and accepts fixes as fast as they arrive; updates run until
            // setUserLocation or the timer stops them.
            locationRequest.setInterval(3000);
            locationRequest.setFastestInterval(0);
            locationIsUpdating = true;
            // Cleared so that this request starts without the fix of an earlier one and the timer
            // check below only sees a fix of this request.
            m_Location = null;

            LocationServices.FusedLocationApi.requestLocationUpdates(SlitteApp.getGoogleApiClient(), locationRequest, m_LocationListener);

            // Um im GPS Timeout Fall, z.B in schlecht versorgten Gegenden das zuletzt bekannte GPS Signal zu nutzen.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(SlitteApp.getGoogleApiClient());

                    // A fix with 1000 m accuracy or worse still counts as stored here, so it also
                    // prevents this fallback.
                    if (m_Location == null && lastKnownLocation != null) {
                        // nur wenn GPS-Fix ausgeblieben ist
                        setUserLocation(lastKnownLocation, _addressCallback);
                    }

                    // Updates are stopped after the timeout whether or not a position was used.
                    stopUserLocationListener();
                }
            };

            // An earlier pending timer is stopped so that only the newest request's timeout fires.
            StaticMethods.stopTimer(m_10SecTimer);
            m_10SecTimer = new Timer();
            m_10SecTimer.schedule(timerTask, 10000);
        } else {
            // Without a connected client no request is made; the flag and the two events report
            // that no position is coming, and false is returned.
            m_bHasLocation = false;
            m_Location = null;
            EventBus.getInstance().post(new OnGPSAdressUpdateEvent("", "", true, false));
            EventBus.getInstance().post(new OnStopProgressBarEvent(-1, -1));
        }

        return locationIsUpdating;
    }

    public void setUserLocation(Location _location, final IValueCallback<TKWYAddress> _addressCallback) {
        Logger.enter();
        Logger.i("New Location! " + "Longitude " + _location.getLongitude() + " Latitude: " + _location.getLatitude() + " Accuracy: " + _location.getAccuracy());
        // The location is stored before the accuracy test, so even a coarse fix is what
        // getAddressFromGPSPosition and the timer see.
        m_Location = _location;

        // getAccuracy is in metres. A fix of 1000 m or worse is not used here, and updates keep
        // running until a better fix arrives or the timeout fires.
        if (m_Location != null && m_Location.getAccuracy() < 1000) {
            StaticMethods.stopTimer(m_10SecTimer);

            stopUserLocationListener();

            m_bHasLocation = true;

            // Reverse-geocodes the location just stored; a null result means no usable address,
            // and then nothing is passed on.
            TKWYAddress gpsAdress = getAddressFromGPSPosition();

            if (gpsAdress != null) {
                OrderArticleResManager.getInstance().setTKWYAddress(gpsAdress);

                // When SlitteApp.isTKWY() is true the address goes only to the callback; otherwise
                // an OnAdressSelectedEvent is posted and the callback is not used.
                if (SlitteApp.isTKWY()) {
                    // Im TKWY Start wird _addressCallback genutzt
                    if (_addressCallback != null) {
                        _addressCallback.callback(gpsAdress);
                    }
                } else {
                    EventBus.getInstance().post(new OnAdressSelectedEvent());
                }
            }
        }
    }

    public void stopUserLocationListener() {
        Logger.enter();
        StaticMethods.stopTimer(m_10SecTimer);

        // Removal is attempted only while the client is connected; the progress-bar stop event
        // below is posted on every call.
        if (m_LocationListener != null && SlitteApp.getGoogleApiClient() != null &&
                SlitteApp.getGoogleApiClient().isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(SlitteApp.getGoogleApiClient(), m_LocationListener);
        }

        EventBus.getInstance().post(new OnStopProgressBarEvent(-1, -1));
    }

    /**
     * Reverse geocoding over HTTP, used as a fallback. It returns the parsed JSON response, or an
     * empty JSONObject when the request or the parsing fails, because a failed request leaves the
     * text empty and empty text does not parse.
     */
    public JSONObject getLocationInfo(double lat, double lng) {
        HttpGet httpGet = new HttpGet("https://maps.google.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=true");
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            int b;
            // The geocoding service answers in UTF-8, so umlauts are decoded as such.
            while ((b = reader.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Errechnet die Adresse eines Objektes mit den Latitude, Longitude Koordinaten
     *
     * @return
     */
    public TKWYAddress getAddressFromGPSPosition() {
        // Returns null before any location has been stored.
        Logger.enter();

        if (m_Location == null) {
            return null;
        }

        TKWYAddress gpsAddress = null;
        List<Address> addresses = null;
        JSONObject jasonAdress = null;
        double lat = m_Location.getLatitude();
        double lng = m_Location.getLongitude();

        Geocoder gcd = new Geocoder(SlitteApp.getAppContext(), Locale.getDefault());
        try {
            // The platform Geocoder is asked for one address. The web service is tried only when
            // the Geocoder throws IOException, so an empty Geocoder result gives a null address
            // without trying the web.
            addresses = gcd.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            e.printStackTrace();

            JSONObject jsonObject = getLocationInfo(lat, lng);
            try {
                jasonAdress = jsonObject.getJSONArray("results").getJSONObject(0);
                // This call makes a missing "formatted_address" fail here, so a result without it
                // is not used.
                jasonAdress.getString("formatted_address");
            } catch (JSONException e1) {
                e1.printStackTrace();
                jasonAdress = null;
            }
        }

        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            // The first address line is taken as the street and the second as "postcode city".
            String strStreet = address.getAddressLine(0);
            String strCity = address.getAddressLine(1);

            Logger.i("Strasse: " + strStreet);
            Logger.i("Stadt: " + strCity);

            // Eintsprechnde Adress zur Anzeige zusammenstellen.
            if (strCity != null && (!SlitteApp.isTKWY() || strCity.equals("48683 Ahaus"))) {
                // Under SlitteApp.isTKWY(), only the exact second line "48683 Ahaus" is accepted.
                // The address held by OrderArticleResManager is filled in when there is one, so
                // its other fields keep their values.
                gpsAddress = OrderArticleResManager.getInstance().getTKWYAddress();
                if (gpsAddress == null)
                    gpsAddress = new TKWYAddress();

                gpsAddress.setAddress(strStreet);
                gpsAddress.setGPSAddress(strStreet);

                // The second line is split at the first space: the first word becomes the postcode
                // and the rest the city, so a multi-word city is kept whole.
                String[] staDividedString = strCity.split(" ", 2);
                if (staDividedString.length >= 1) {
                    gpsAddress.setZipCode(staDividedString[0]);
                }
                if (staDividedString.length >= 2) {
                    gpsAddress.setCity(staDividedString[1]);
                }

                gpsAddress.setLatitude(Double.toString(lat));
                gpsAddress.setLongitude(Double.toString(lng));
            }

            // Posted whenever the Geocoder gave a result and SlitteApp.isDeliverService() is true,
            // even if the city line was rejected above and null is returned.
            if (SlitteApp.isDeliverService()) {
                EventBus.getInstance().post(new OnAdressSelectedEvent());
            }
        } else { // JsonAdress

            String[] strAdressArray = null;
            if (jasonAdress != null) {
                try {
                    // For example, "Hauptstr. 5, 12345 Berlin, Country" splits into "Hauptstr. 5",
                    // " 12345 Berlin" and " Country"; the first two become the street and
                    // "postcode city", and the rest is ignored.
                    strAdressArray = jasonAdress.getString("formatted_address").split(",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Teile nach dem Komma beginnen mit einem Leerzeichen
                String strStreet = strAdressArray[0].trim();
                String strCity = strAdressArray.length > 1 ? strAdressArray[1].trim() : null;

                Logger.i("Strasse: " + strStreet);
                Logger.i("Stadt: " + strCity);

                if (strCity != null && (!SlitteApp.isTKWY() || strCity.equals("48683 Ahaus"))) {
                    gpsAddress = OrderArticleResManager.getInstance().getTKWYAddress();
                    if (gpsAddress == null)
                        gpsAddress = new TKWYAddress();

                    gpsAddress.setAddress(strStreet);
                    gpsAddress.setGPSAddress(strStreet);

                    // For example, "12345 Neustadt am See" gives the postcode "12345" and the city
                    // "Neustadt am See"; a second part of one word sets only the postcode.
                    String[] staDividedString = strCity.split(" ", 2);
                    if (staDividedString.length >= 1)
                        gpsAddress.setZipCode(staDividedString[0]);
                    if (staDividedString.length >= 2)
                        gpsAddress.setCity(staDividedString[1]);

                    gpsAddress.setLatitude(Double.toString(lat));
                    gpsAddress.setLongitude(Double.toString(lng));
                }
            }
        }

        // Null when no location is stored, no address was found, or the city line was rejected.
        return gpsAddress;
    }

    /**
     * Reports the flag described at its field, so it stays true until an update attempt finds the
     * client unconnected.
     */
    public boolean hasLocation() {
        return m_bHasLocation;
    }
}
