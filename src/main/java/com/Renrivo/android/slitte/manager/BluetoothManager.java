/*
 * Lets web pages scan for Bluetooth LE devices and keep at most one RFCOMM connection, reporting
 * back only through EventBus events: found devices, received text and errors. The single shared
 * instance holds the scan callback, the MAC addresses seen in the current scan, the current socket
 * and the heartbeat timer, and these fields are changed under the instance lock. connect opens the
 * socket and reads from it on a TaskExecutor thread, write sends on another, and
 * disconnectFromDevice closes whatever is current. The background reader checks that its socket is
 * still the current one before it reports errors or tears anything down.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.ParcelUuid;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Bluetooth for web pages: LE scan (each device reported once per scan), one RFCOMM connection whose
 * incoming data, errors and found devices are posted on the event bus.
 */
public class BluetoothManager
{
    /**
     * Used both as the delay before the first heartbeat and as the period between heartbeats.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 5000;

    private static final BluetoothManager INSTANCE = new BluetoothManager();

    /**
     * Non-null from startScan until stopScan or onScanFailed, and isActive reports exactly this.
     */
    private ScanCallback m_scanCallback;
    /**
     * MACs already reported in the running scan; startScan empties it, so a new scan reports every
     * device again.
     */
    private final HashSet<String> m_hsFoundMacs = new HashSet<String>();
    /**
     * Set before the blocking connect() so that a disconnect or a newer connect can close a
     * pending attempt; readers compare their own socket with it to know whether they are still
     * current.
     */
    private BluetoothSocket m_socket;
    /**
     * Only created once connected with a non-null heartbeat text; null otherwise.
     */
    private Timer m_heartbeatTimer;

    public static BluetoothManager getInstance()
    {
        return INSTANCE;
    }

    public boolean isBluetoothEnabled()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter counts as switched off.
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth(Activity _activity)
    {
        // The user's answer comes back in the activity's onActivityResult with the request code
        // ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE.
        _activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE);
    }

    public synchronized boolean isActive()
    {
        return m_scanCallback != null;
    }

    public synchronized void startScan()
    {
        Logger.enter();
        // A second start while scanning keeps the running scan and its found set untouched.
        if (m_scanCallback != null)
        {
            return;
        }
        if (!isBluetoothEnabled())
        {
            postError("Bluetooth ist ausgeschaltet");
            return;
        }
        m_hsFoundMacs.clear();
        m_scanCallback = new ScanCallback()
        {
            @Override
            public void onScanResult(int _iCallbackType, ScanResult _result)
            {
                // HashSet.add returns false for an address already present, so repeated
                // advertisements of one device produce a single found event per scan.
                if (!m_hsFoundMacs.add(_result.getDevice().getAddress()))
                {
                    return;
                }
                ArrayList<String> alUUIDs = new ArrayList<String>();
                // Adverts without a scan record or service UUID list are still reported, with an
                // empty UUID list.
                if (_result.getScanRecord() != null && _result.getScanRecord().getServiceUuids() != null)
                {
                    for (ParcelUuid uuid : _result.getScanRecord().getServiceUuids())
                    {
                        alUUIDs.add(uuid.toString());
                    }
                }
                EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(_result.getDevice().getName(), _result.getDevice().getAddress(), alUUIDs)));
            }

            @Override
            public void onScanFailed(int _iErrorCode)
            {
                // Runs outside the caller's lock, so it locks before clearing; afterwards isActive
                // is false and startScan can begin anew.
                synchronized (BluetoothManager.this)
                {
                    m_scanCallback = null;
                }
                postError("Bluetooth-Suche fehlgeschlagen (" + _iErrorCode + ")");
            }
        };
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(m_scanCallback);
    }

    public synchronized void stopScan()
    {
        Logger.enter();
        // The scanner is only asked to stop while Bluetooth is on, but the callback is dropped
        // either way, so the state is reset even when the adapter was switched off mid-scan.
        if (m_scanCallback != null && isBluetoothEnabled())
        {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(m_scanCallback);
        }
        m_scanCallback = null;
    }

    /**
     * Connects to the device's RFCOMM service _uuid in the background and posts what it sends; a
     * heartbeat text, when given, is written every few seconds while connected.
     */
    public void connect(final String _mac, final String _uuid, final String _heartbeat)
    {
        Logger.enter();
        // Any previous connection and heartbeat are closed first, which keeps the one-connection
        // rule.
        disconnectFromDevice();
        if (!isBluetoothEnabled())
        {
            postError("Bluetooth ist ausgeschaltet");
            return;
        }
        TaskExecutor.executeAsynchronous(new Runnable()
        {
            @Override
            public void run()
            {
                BluetoothSocket socket = null;
                try
                {
                    // A malformed _uuid makes UUID.fromString throw; the catch below turns that
                    // into an error event.
                    socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(_mac).createRfcommSocketToServiceRecord(UUID.fromString(_uuid));
                    // Published before connect() blocks, so disconnectFromDevice can close the
                    // attempt; the close makes connect() throw here.
                    synchronized (BluetoothManager.this)
                    {
                        m_socket = socket;
                    }
                    socket.connect();
                    synchronized (BluetoothManager.this)
                    {
                        // If another connect or a disconnect replaced m_socket during connect(),
                        // no heartbeat is started for this stale socket.
                        if (_heartbeat != null && m_socket == socket)
                        {
                            m_heartbeatTimer = new Timer();
                            m_heartbeatTimer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    write(_heartbeat);
                                }
                            }, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS);
                        }
                    }
                    InputStream in = socket.getInputStream();
                    byte[] baBuffer = new byte[1024];
                    int iRead;
                    // read blocks until data arrives, returns -1 at end of stream, which ends the
                    // loop, and throws once the socket is closed.
                    while ((iRead = in.read(baBuffer)) > 0)
                    {
                        // Each chunk of up to 1024 bytes becomes its own event, so one message
                        // from the device can arrive spread over several events.
                        EventBus.getInstance().post(new OnBluetoothDeviceReadDataEvent(new String(baBuffer, 0, iRead, "UTF-8")));
                    }
                }
                catch (Exception e)
                {
                    // A socket closed by disconnectFromDevice or replaced by a newer connect is no
                    // longer current, so its failure stays silent instead of reporting a
                    // deliberate disconnect as an error.
                    if (isCurrent(socket))
                    {
                        postError("Bluetooth-Verbindung fehlgeschlagen: " + e.getMessage());
                    }
                }
                // Only the current connection tears itself down, so a finishing old reader never
                // closes a newer socket.
                if (isCurrent(socket))
                {
                    disconnectFromDevice();
                }
            }
        });
    }

    private synchronized boolean isCurrent(BluetoothSocket _socket)
    {
        // A null socket counts as current, so failures before the socket was created are still
        // reported.
        return _socket == null || _socket == m_socket;
    }

    public synchronized void disconnectFromDevice()
    {
        // The heartbeat stops before the socket is closed and cleared.
        if (m_heartbeatTimer != null)
        {
            m_heartbeatTimer.cancel();
            m_heartbeatTimer = null;
        }
        if (m_socket != null)
        {
            try
            {
                // Closing also unblocks a pending connect() or read() on the background thread,
                // which then finds it is no longer current.
                m_socket.close();
            }
            catch (IOException e)
            {
                Logger.e(e.getMessage());
            }
            m_socket = null;
        }
    }

    /** Sends _data to the connected device; only failures are reported. */
    public void write(final String _data)
    {
        final BluetoothSocket socket;
        synchronized (this)
        {
            // Snapshot under the lock; the queued write uses this socket even if the connection
            // changes before it runs.
            socket = m_socket;
        }
        if (socket == null)
        {
            postError("Kein Bluetooth-Gerät verbunden");
            return;
        }
        TaskExecutor.executeAsynchronous(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    socket.getOutputStream().write(_data.getBytes("UTF-8"));
                    socket.getOutputStream().flush();
                }
                catch (IOException e)
                {
                    postError("Bluetooth-Senden fehlgeschlagen: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Static so the anonymous callbacks can use it; every error is both logged and posted as an
     * OnBluetoothErrorEvent.
     */
    private static void postError(String _strError)
    {
        Logger.e(_strError);
        EventBus.getInstance().post(new OnBluetoothErrorEvent(_strError));
    }
}
