/*
 * Tests that BeaconHandler turns a scanned iBeacon advertisement into a notification for the
 * matching stored beacon. The test enables BLE support and the adapter on Robolectric shadows and
 * stores one beacon through DBBeaconManager. It then calls updateBeacons and feeds two ScanResults
 * built by iBeacon to the scan callback that was registered. Only the stored beacon may lead to a
 * notification, whose content intent carries the beacon's action and parameter.
 */
package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.ProTests;
import com.Renrivo.android.slitte.SlitteApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BeaconHandlerTest {

    /** The advertisement of an iBeacon with these identifiers. */
    private static ScanResult iBeacon(String _uuid, int _major, int _minor) {
        UUID uuid = UUID.fromString(_uuid);
        // Thirty bytes: a nine-byte prefix, then the UUID's sixteen bytes with the most
        // significant half first, then major and minor as big-endian 16-bit values (ByteBuffer's
        // default order), then one final byte; 9 + 16 + 2 + 2 + 1 = 30.
        ByteBuffer data = ByteBuffer.allocate(30).put(new byte[] { 2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15 })
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) _major).putShort((short) _minor).put((byte) -59);
        // parseFromBytes is hidden from the public SDK, so it is called through Robolectric's
        // ReflectionHelpers.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, data.array()));
        // Wraps the record in a ScanResult for a remote device at a fixed address, with RSSI -60
        // and timestamp 0.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -60, 0);
    }

    @Test
    public void aLocationBeaconInRangeNotifiesWithItsTapp() throws Exception {
        Context context = SlitteApp.getAppContext();
        // The shadows report BLE support and an enabled adapter, so the handler sees a device it
        // can scan with.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String strUuid = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";
        // Stores one beacon: this UUID with major 100 and minor 1, action 1 with parameter
        // Articles, and the notification text.
        DBBeaconManager.getInstance().addBeacon(new JSONObject().put("UUID", strUuid).put("Major", 100).put("Minor", 1)
                .put("Action", 1).put("ActionParam", "Articles").put("Text", "Willkommen! Jetzt direkt bestellen."));

        BeaconHandler.getInstance().updateBeacons();
        // updateBeacons must have registered a scan callback; the test drives the first one
        // directly.
        ScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // An advertisement with a UUID that is not stored comes first; the final count of one
        // shows that it raised no notification.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon("0000aaaa-0000-0000-0000-000000000000", 1, 1));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(strUuid, 100, 1));

        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted later, so the test waits for it.
        ProTests.waitFor(() -> shadowOf(manager).size() > 0);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The content intent's saved intent must carry the broadcast action and the stored
        // beacon's action and parameter.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI", open.getAction());
        assertEquals(1, open.getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0));
        assertEquals("Articles", open.getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM"));
        assertEquals(1, shadowOf(manager).size());
    }
}
