/*
 * Checks how GPSManager turns a position into a TKWY address stored in OrderArticleResManager when
 * the platform geocoder fails. The class-wide shadow makes every Geocoder.getFromLocation throw.
 * The address must then come from getLocationInfo, which gets its answer either from the web
 * geocoder served by BackendServer or, in the last test, from an overriding subclass. Each test
 * first clears the stored address, so the assertions see only what that run wrote.
 */
package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPSManagerTest.ShadowGeocoderOffline.class)
public class GPSManagerTest {

    /** A device whose platform geocoder has no service. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderOffline {
        @Implementation
        protected List<Address> getFromLocation(double _latitude, double _longitude, int _maxResults) throws IOException {
            // Every reverse lookup fails, as on a device without a geocoder service.
            throw new IOException("kein Geocoder");
        }
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void positionBecomesTheAddressOfTheWebGeocoder() throws Exception {
        BackendServer.start();
        // Cleared so that an address left by an earlier test cannot satisfy the assertions.
        OrderArticleResManager.getInstance().setTKWYAddress(null);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.0768);
        location.setLongitude(7.0131);
        location.setAccuracy(10);

        // The address is read right after this call returns, so the lookup is expected to finish
        // inside it.
        GPSManager.getINSTANCE().setUserLocation(location, null);

        TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();
        assertEquals("Marktstraße 12", address.getAddress());
        assertEquals("48683", address.getZipCode());
        assertEquals("Ahaus", address.getCity());
    }

    @Test
    public void aRequestWithoutFixTakesTheLastKnownPositionAfterAnEarlierRequestHadOne() throws Exception {
        BackendServer.start();
        SlitteApp.getGoogleApiClient().connect();
        // A first update and a set position mean the manager has already had a fix before the
        // request without one.
        GPSManager.getINSTANCE().updateUserLocation(null);
        GPSManager.getINSTANCE().setUserLocation(position(52.0768, 7.0131), null);
        OrderArticleResManager.getInstance().setTKWYAddress(null);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS location is a different point from the one set above, so the street
        // name shows which position was used.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(52.0745, 7.0069));

        GPSManager.getINSTANCE().updateUserLocation(null);
        // Polls for up to 15 s, because on this path the address is not expected to be ready when
        // updateUserLocation returns.
        long lEnd = System.currentTimeMillis() + 15000;
        while (OrderArticleResManager.getInstance().getTKWYAddress() == null && System.currentTimeMillis() < lEnd) {
            Thread.sleep(100);
        }

        assertEquals("Schloßstraße 8", OrderArticleResManager.getInstance().getTKWYAddress().getAddress());
    }

    @Test
    public void webGeocoderResultWithoutStreetAndCityGivesNoAddress() throws Exception {
        OrderArticleResManager.getInstance().setTKWYAddress(null);
        // Two answers with status OK, one holding only a place id and one holding only a formatted
        // line; neither has a street or a city.
        for (String strResult : new String[]{"{\"place_id\":\"A1\"}", "{\"formatted_address\":\"Deutschland\"}"}) {
            final JSONObject answer = new JSONObject("{\"results\":[" + strResult + "],\"status\":\"OK\"}");
            // The anonymous subclass replaces the web request with the prepared answer.
            new GPSManager() {
                @Override
                public JSONObject getLocationInfo(double _lat, double _lng) {
                    return answer;
                }
            }.setUserLocation(position(52.0768, 7.0131), null);
        }

        // Neither answer may store an address.
        assertNull(OrderArticleResManager.getInstance().getTKWYAddress());
    }

    private static Location position(double _dLatitude, double _dLongitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(_dLatitude);
        location.setLongitude(_dLongitude);
        location.setAccuracy(10);
        return location;
    }
}
