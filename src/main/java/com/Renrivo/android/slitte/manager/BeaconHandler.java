/*
 * Watches for iBeacon advertisements over Bluetooth LE and turns known beacons into a status bar
 * notification. updateBeacons starts a scan only when none runs, the LE API exists, Bluetooth is
 * on and the database holds beacons. restartBeaconMonitoring stops the scan and runs updateBeacons
 * again in the background. Each matching advertisement is parsed into UUID, major and minor and
 * looked up in DBBeaconManager on a background task. It notifies only if its Action is above zero
 * and an hour has passed since the last notification, tracked in PREF_BEACON_TIMESTAMP.
 */
package com.Renrivo.android.slitte.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Scans for the location's iBeacons (Bluetooth LE, from DBBeaconManager). A beacon whose "Action"
 * is > 0 shows a notification that opens its tapp ("ActionParam"); at most one per hour.
 */
public class BeaconHandler
{
	/**
	 * One hour: 60 * 60 * 1000 = 3600000 ms.
	 */
	private static final long		NOTIFICATION_INTERVAL_MS	= 60 * 60 * 1000L;

	private static BeaconHandler	INSTANCE;
	/**
	 * Non-null from starting a scan until restartBeaconMonitoring stops it; updateBeacons treats
	 * non-null as already scanning, so a scan is never started twice.
	 */
	private BluetoothLeScanner		m_scanner;
	private ScanCallback			m_scanCallback;

	public static synchronized BeaconHandler getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new BeaconHandler();
		}
		return INSTANCE;
	}

	/** Starts the scan when Bluetooth is on and the location has beacons (blocking DB read). */
	public synchronized void updateBeacons()
	{
		Logger.enter();
		if (m_scanner != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !SlitteApp.isBluetoothOn() || !DBBeaconManager.getInstance().hasBeacons())
		{
			return;
		}
		// getBluetoothLeScanner returns null while Bluetooth is off. m_scanner then stays null,
		// and a later call can try again.
		m_scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		if (m_scanner == null)
		{
			return;
		}
		m_scanCallback = new ScanCallback()
		{
			@Override
			public void onScanResult(int _callbackType, ScanResult _result)
			{
				byte[] baData = _result.getScanRecord() == null ? null : _result.getScanRecord().getManufacturerSpecificData(0x004C);
				// The data must hold at least 22 bytes starting with 0x02, 0x15. The next 20 bytes
				// are a 16-byte UUID, then a 2-byte major and a 2-byte minor.
				if (baData != null && baData.length >= 22 && baData[0] == 0x02 && baData[1] == 0x15)
				{
					// ByteBuffer reads big-endian by default. & 0xFFFF maps the signed shorts to
					// 0..65535, so bytes FF FF give 65535, not -1.
					ByteBuffer buffer = ByteBuffer.wrap(baData, 2, 20);
					// The two longs are the UUID's high and low halves; toString gives the
					// lowercase hyphenated form used for the database lookup.
					UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
					onBeaconFound(uuid.toString(), buffer.getShort() & 0xFFFF, buffer.getShort() & 0xFFFF);
				}
			}
		};
		m_scanner.startScan(m_scanCallback);
	}

	/** Stops the scan and starts it anew with the current beacons and Bluetooth state. */
	public void restartBeaconMonitoring()
	{
		Logger.enter();
		// Only the stopping is locked; updateBeacons later runs on another thread and takes the
		// lock itself.
		synchronized (this)
		{
			if (m_scanner != null)
			{
				try
				{
					m_scanner.stopScan(m_scanCallback);
				}
				catch (IllegalStateException ex)
				{
					Logger.e(ex.getMessage()); // Bluetooth was switched off meanwhile
				}
				// Cleared even when stopping failed, so updateBeacons starts a fresh scan.
				m_scanner = null;
			}
		}
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				updateBeacons();
			}
		});
	}

	private void onBeaconFound(final String _uuid, final int _major, final int _minor)
	{
		// The database lookup and the preference read and write run on a background task, not in
		// the scan callback.
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject beacon = DBBeaconManager.getInstance().getBeacon(_uuid, _major, _minor);
				Context context = SlitteApp.getAppContext();
				long lNow = System.currentTimeMillis();
				// Unknown beacons, Action 0 or below, and any beacon within an hour of the last
				// notification are dropped. After a notification at time t, a beacon at t +
				// 3599999 ms is dropped and one at t + 3600000 ms notifies.
				if (beacon == null || beacon.optInt("Action") <= 0
						|| lNow - Preferences.getPreference(context, "PREF_BEACON_TIMESTAMP", 0L) < NOTIFICATION_INTERVAL_MS)
				{
					return;
				}
				// Stored before notifying, so the hour counts from this notification for every
				// beacon.
				Preferences.setPreference(context, "PREF_BEACON_TIMESTAMP", lNow);
				// Action and ActionParam travel as extras with this action string for
				// SlitteActivity to handle.
				Intent open = new Intent(context, SlitteActivity.class)
						.setAction("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI")
						.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", beacon.optInt("Action"))
						.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", beacon.optString("ActionParam"));
				// Request code 0 with FLAG_UPDATE_CURRENT lets a newer notification's extras
				// replace the pending intent's. The fixed Globals.STATUS_BAR_NOTIFICATION_ID
				// replaces any notification shown under that ID instead of adding another.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(context.getString(R.string.app_name)).setContentText(beacon.optString("Text"))
						.setAutoCancel(true).setDefaults(android.app.Notification.DEFAULT_ALL)
						.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
						Globals.STATUS_BAR_NOTIFICATION_ID, builder.build());
			}
		});
	}
}
