/*
 * Per-device ConnectionMonitors live in monitors and the watched devices in watched; both maps are
 * keyed by device id. Each add or remove rewrites the whole watched table to MMKV as JSON, and
 * start reads it back. Call start first: it creates the HandlerThread whose looper every monitor
 * runs on and arms the periodic check. Until then, add and sendCheckOnceMessage do nothing and
 * monitorOf cannot build a monitor. Each check may start one timed scan on the main thread, and
 * the scanning flag keeps scans from overlapping.
 */
package com.brirotro.sdk.base.connect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.scan.ScanEventPoster;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.utils.GSON;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs every connection through a ConnectionMonitor and keeps the watch table: the devices that
 * are brought back on their own. Watched devices are remembered across starts (for
 * connectLastDevice); while one of them is away, a short scan runs now and then, and the monitor
 * of a device seen in it resumes the connection.
 */
public class ConnectionManager implements Handler.Callback {

    public static final String TAG = "ConnectionManager";
    /**
     * MMKV key of the JSON list that saveWatched writes and loadWatched reads.
     */
    private static final String KEY_WATCH_DEVICES = "key_connection_manager_watch_devices";
    /**
     * The only message this callback handles; handleMessage returns false for any other what, so
     * the Handler's own handling applies.
     */
    private static final int MSG_CHECK_ONCE = 1;

    private final Context mContext;
    private final DeviceHub deviceHub;
    private HandlerThread thread;
    private Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent because app calls change these maps while handleMessage iterates watched on the
     * handler thread.
     */
    private final Map<String, ConnectionMonitor> monitors = new ConcurrentHashMap<>();
    /**
     * A device placed here by add carries its options as the extra "options"; one loaded at start
     * does not.
     */
    private final Map<String, Device> watched = new ConcurrentHashMap<>();
    /**
     * Used by monitors created without a listener and by connectLastDevice.
     */
    private BluetoothConnectListener resumeListener;
    private ConnectResumeStrategy strategy = new ConnectResumeStrategy();
    /**
     * Volatile: handleMessage sets it, the scan listener clears it, and stop reads it, possibly on
     * different threads.
     */
    private volatile boolean scanning;

    private final ScanEventPoster scanListener = new ScanEventPoster() {
        @Override
        public void onStop() {
            // Clearing the flag lets the next check start another scan.
            scanning = false;
        }

        @Override
        public void onError(int code, String msg) {
            // A failed scan must also clear the flag, or every later check would think a scan is
            // still running and never scan again.
            scanning = false;
        }
    };

    public ConnectionManager(Context context, DeviceHub deviceHub) {
        // Keeps the application context so the manager does not hold on to an Activity.
        this.mContext = context.getApplicationContext();
        this.deviceHub = deviceHub;
    }

    public void setConnectResumeListener(BluetoothConnectListener listener) {
        this.resumeListener = listener;
    }

    public void setConnectResumeStrategy(ConnectResumeStrategy strategy) {
        // A null strategy is ignored. Monitors already built keep the strategy object they were
        // given.
        if (strategy != null) {
            this.strategy = strategy;
        }
    }

    public synchronized void start() {
        // A second start is a no-op. start and stop are synchronized on this object.
        if (thread != null) {
            return;
        }
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        // Loaded devices only fill watched, without a save; no monitor is made for them until
        // connect or add is called.
        for (Device device : loadWatched()) {
            watched.put(device.getId(), device);
        }
        // The first check runs one check interval after start, not at once.
        sendCheckOnceMessage(strategy.getCheckInterval());
    }

    /** Stops the monitors, the periodic scan and the thread; the watch table stays remembered. */
    public synchronized void stop() {
        if (thread == null) {
            return;
        }
        for (ConnectionMonitor monitor : monitors.values()) {
            monitor.stopMonitor();
        }
        monitors.clear();
        // quitSafely drops the delayed check message still queued, so the periodic checks end
        // here.
        thread.quitSafely();
        thread = null;
        // With handler null, add and sendCheckOnceMessage become no-ops until the next start.
        handler = null;
        // Drops a scan-start post that the main thread has not run yet.
        mainHandler.removeCallbacksAndMessages(null);
        // The flag itself is reset later by the listener's onStop or onError.
        if (scanning) {
            BleManager.getInstance().stopScan(scanListener);
        }
    }

    /**
     * With replace set, any existing monitor is stopped and a new one takes its place; otherwise
     * the existing one is reused. A new monitor gets the given listener, or resumeListener if that
     * is null. handler must be non-null, so only call this between start and stop.
     */
    private ConnectionMonitor monitorOf(Device device, BluetoothConnectListener listener, boolean replace) {
        ConnectionMonitor monitor = monitors.get(device.getId());
        if (monitor != null && !replace) {
            return monitor;
        }
        if (monitor != null) {
            monitor.stopMonitor();
        }
        monitor = new ConnectionMonitor(mContext, deviceHub, device, handler.getLooper(), strategy,
                listener != null ? listener : resumeListener);
        monitors.put(device.getId(), monitor);
        return monitor;
    }

    /**
     * A call from the app gets a fresh monitor holding its listener; an internal one (a resume)
     * reuses the device's monitor and so the listener of the last call.
     */
    public void connect(Device device, BleConnectOptions options, BluetoothConnectListener listener, boolean internal) {
        // An app call (internal false) replaces the monitor; example: monitor M1 holding listener
        // A is stopped, and M2 with the new listener B goes in.
        ConnectionMonitor monitor = monitorOf(device, listener, !internal);
        monitor.setConnectOptions(options);
        // Drops are only followed up for watched devices or auto-connect options; options may be
        // null.
        if (watched.containsKey(device.getId()) || (options != null && options.isAutoConnect())) {
            monitor.startMonitor();
        }
        // The monitor is passed as the master's connect listener, so it sees every outcome of this
        // attempt.
        deviceHub.getDeviceMaster(device).connect(options, monitor);
    }

    /** Puts a device into the watch table. */
    public void add(Device device, BleConnectOptions options) {
        if (handler == null) {
            return; // stopped (the hub was destroyed): a master torn down on its way to ready
        }
        // Stored in the Device so connectLastDevice can reuse them. They are not persisted,
        // because WatchedDevice has no options field.
        device.putExtraInfo("options", options);
        watched.put(device.getId(), device);
        saveWatched();
        // Reuses an existing monitor, so the listener given by the app's last connect stays in
        // place.
        ConnectionMonitor monitor = monitorOf(device, null, false);
        monitor.setConnectOptions(options);
        // Starts monitoring only if it is not already running.
        if (!monitor.isMonitoring()) {
            monitor.startMonitor();
        }
    }

    /** Takes a device out of the watch table; it is no longer brought back. */
    public void remove(Device device) {
        // Works even after stop: the table is saved, and any monitor left is removed and stopped
        // so the device is no longer resumed.
        watched.remove(device.getId());
        saveWatched();
        ConnectionMonitor monitor = monitors.remove(device.getId());
        if (monitor != null) {
            monitor.stopMonitor();
        }
    }

    public void clear() {
        // Iterates over a copy because remove changes watched.
        for (Device device : new ArrayList<>(watched.values())) {
            remove(device);
        }
    }

    public List<Device> getCachedDevices() {
        // A snapshot list; changing it leaves the table alone.
        return new ArrayList<>(watched.values());
    }

    /**
     * Connects every watched device that is not connected or connecting, with its stored options
     * (or the strategy's), and returns the watched devices.
     */
    public List<Device> connectLastDevice() {
        List<Device> devices = getCachedDevices();
        for (Device device : devices) {
            if (deviceHub.isConnected(device) || deviceHub.isConnecting(device)) {
                continue;
            }
            Object stored = device.getExtraInfo("options");
            // Options come from the device's stored extra, else from the strategy, else from a new
            // auto-connect builder. A device loaded at start has no extra, so it gets the
            // strategy's options.
            BleConnectOptions options = stored instanceof BleConnectOptions ? (BleConnectOptions) stored
                    : strategy.getOptions() != null ? strategy.getOptions()
                    : new BleConnectOptions.Builder().setAutoConnect(true).build();
            // Goes through the hub's internalConnect with resumeListener.
            deviceHub.internalConnect(device, options, resumeListener);
        }
        return devices;
    }

    public void sendCheckOnceMessage(long delayMillis) {
        if (handler == null) {
            return;
        }
        // Removing the pending message first keeps at most one check queued; a delay of 0 forces a
        // check now.
        handler.removeMessages(MSG_CHECK_ONCE);
        handler.sendEmptyMessageDelayed(MSG_CHECK_ONCE, delayMillis);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_CHECK_ONCE) {
            return false;
        }
        // One watched device that is neither connected nor connecting is enough to scan.
        boolean someoneAway = false;
        for (Device device : watched.values()) {
            if (!deviceHub.isConnected(device) && !deviceHub.isConnecting(device)) {
                someoneAway = true;
                break;
            }
        }
        // When BLE is not ready (runtime check not OK), the scan is skipped but the check is still
        // re-armed.
        if (someoneAway && !scanning
                && BleRuntimeChecker.checkBleRuntime(mContext) == BleRuntimeChecker.CHECK_RESULT_OK) {
            // Set before posting, so a check that runs before the main thread starts the scan does
            // not start a second one.
            scanning = true;
            // The scan lasts the strategy's scan duration, with logging off.
            final ScanOptions options = new ScanOptions.Builder()
                    .setTimeout(strategy.getScanDuration())
                    .setEnableLog(false)
                    .build();
            // the monitors resume their devices from the ScanEvents of this scan
            mainHandler.post(() -> BleManager.getInstance().startScan(options, scanListener));
        }
        // Re-armed whatever happened, so checks continue until stop.
        sendCheckOnceMessage(strategy.getCheckInterval());
        return true;
    }

    /**
     * Stored form of a watched device: only id, name and model.
     */
    private static class WatchedDevice {
        String id;
        String name;
        DeviceModel model;
    }

    private List<Device> loadWatched() {
        List<Device> devices = new ArrayList<>();
        try {
            String json = VivaLINKMMKV.defaultMMKV().getString(KEY_WATCH_DEVICES, null);
            // Nothing saved yet gives an empty list.
            if (json == null) {
                return devices;
            }
            List<WatchedDevice> list = GSON.fromJson(json, new TypeToken<List<WatchedDevice>>() {
            }.getType());
            for (WatchedDevice w : list) {
                // Rebuilt from the stored id, name and model only.
                Device device = new Device(w.id, w.name, -100);
                device.setModel(w.model);
                devices.add(device);
            }
        } catch (Exception e) {
            // On a parse failure, the devices built so far are still returned.
            LogUtils.w(TAG, "load watched devices failed: " + e);
        }
        return devices;
    }

    private void saveWatched() {
        try {
            List<WatchedDevice> list = new ArrayList<>();
            for (Device device : watched.values()) {
                WatchedDevice w = new WatchedDevice();
                w.id = device.getId();
                w.name = device.getName();
                w.model = device.getModel();
                list.add(w);
            }
            // The whole table is rewritten on each change.
            VivaLINKMMKV.defaultMMKV().putString(KEY_WATCH_DEVICES, GSON.toJson(list));
        } catch (Exception e) {
            // On failure, the table in memory stays as it is; only the stored copy is out of date.
            LogUtils.w(TAG, "save watched devices failed: " + e);
        }
    }
}
