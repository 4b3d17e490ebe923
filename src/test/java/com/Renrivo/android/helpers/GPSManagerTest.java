package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        OrderArticleResManager.getInstance().setTKWYAddress(null);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.0768);
        location.setLongitude(7.0131);
        location.setAccuracy(10);

        GPSManager.getINSTANCE().setUserLocation(location, null);

        TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();
        assertEquals("Marktstraße 12", address.getAddress());
        assertEquals("48683", address.getZipCode());
        assertEquals("Ahaus", address.getCity());
    }
}
