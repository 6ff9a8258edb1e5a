/*
 * Runs Bluetooth LE scans through BleManager, with one scan wrapper per caller listener, and
 * refuses callers who scan too often. startScan wraps the listener in a VitalScanWrapper subclass
 * keyed by the listener's identity hash. That subclass records a LastScan when the scan starts
 * and, when the scan stops, moves the record into a short history that isScanningTooFrequently
 * reads. The hub also subscribes to the event bus, so each device a wrapper reports is cached by
 * id for lookup. The maps and the history are shared across threads, which is why they use
 * concurrent collections.
 */
package com.brirotro.sdk.base;

import android.os.SystemClock;

import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanHub {


    private static final int DEFAULT_SCAN_QUOTA_WINDOW_MILLIS = 30 * 1000;
    private static final int DEFAULT_SCAN_QUOTA_COUNT = 5;
    private static final int DEFAULT_SCAN_UPGRADE_DURATION_MILLIS = 6 * 1000;
    private final static int DEFAULT_SCAN_TIMEOUT_MILLIS = 30 * 60 * 1000;//30分钟默认超时时间

    /**
     * Active wrappers keyed by System.identityHashCode of the caller's listener; an entry lives
     * from startScan until the scan stops or fails, or until stopScan removes it.
     */
    private ConcurrentHashMap<Integer, VitalScanWrapper> scanWrapperMap = new ConcurrentHashMap<>();
    /**
     * Started scans keyed by the nanoTime id the wrapper takes in onStart; a record is dropped
     * when the scan fails or when it is evicted from mLastScans.
     */
    private ConcurrentHashMap<Long, LastScan> lastScanMap = new ConcurrentHashMap<>(); // 本地缓存记录
    /**
     * Devices reported by any wrapper, keyed by device id; entries are overwritten here but no
     * shown code removes them.
     */
    private ConcurrentHashMap<String, Device> scanDeviceMap = new ConcurrentHashMap<>();

    /**
     * Finished scans in the order they stopped, capped at DEFAULT_SCAN_QUOTA_COUNT; index 0 is the
     * oldest and is the one the throttle compares against.
     */
    private List<LastScan> mLastScans = new CopyOnWriteArrayList<>();// Control scan frequency

    private ScanHub() {
        // Registering here is what lets onWrapperResultEvent fill scanDeviceMap, and the singleton
        // holder makes it happen once.
        EventBusHelper.getDefault().register(this);
    }

    public static final ScanHub getInstance() {
        return SingletonHolder.getInstance();
    }

    public Device lookup(String deviceId) {
        return scanDeviceMap.get(deviceId);
    }

    @Subscribe
    public void onWrapperResultEvent(VitalScanWrapper.WrapperResultEvent event) {
        scanDeviceMap.put(event.device.getId(), event.device);
    }

    /**
     * start scan
     *
     * @param listener BluetoothScanListener
     */
    public void startScan(final ScanOptions options, final BluetoothScanListener listener) {
        if (isScanningTooFrequently()) {
            listener.onError(3003,
                    "scan too frequency, please try again later!");
            return;
        }
        // A listener that is already scanning reuses its wrapper, so a second startScan with the
        // same listener restarts BleManager with the same wrapper instead of adding another.
        int key = System.identityHashCode(listener);
        VitalScanWrapper scanWrapper = scanWrapperMap.get(key);
        if (scanWrapper == null) {
            scanWrapper = new VitalScanWrapper(options, listener) {

                long nanoId;

                @Override
                public void onStart() {
                    super.onStart();
                    nanoId = System.nanoTime();
                    LastScan lastScan = new LastScan();
                    lastScan.nanoId = nanoId;
                    lastScan.startTime = SystemClock.elapsedRealtime();
                    lastScan.duration = options.getScanTimeout();
                    ScanHub.this.lastScanMap.put(lastScan.nanoId, lastScan);
                }

                @Override
                public void onStop() {
                    super.onStop();
                    // Keeps the history at five records: the sixth stop evicts the oldest from
                    // both the list and the map before the new record is appended.
                    if (ScanHub.this.mLastScans.size() >= DEFAULT_SCAN_QUOTA_COUNT) {
                        LastScan clip = ScanHub.this.mLastScans.remove(0);
                        ScanHub.this.lastScanMap.remove(clip.nanoId);
                    }
                    ScanHub.this.mLastScans.add(ScanHub.this.lastScanMap.get(nanoId));
                    ScanHub.this.scanWrapperMap.remove(key);
                }

                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    // A failed scan never enters mLastScans, so it does not count toward the
                    // throttle.
                    ScanHub.this.lastScanMap.remove(nanoId);
                    ScanHub.this.scanWrapperMap.remove(key);
                }

                @Override
                public void onScanResult(ScanResult result) {
                    super.onScanResult(result);
                }
            };
            scanWrapperMap.put(key, scanWrapper);
        }
        BleManager.getInstance().startScan(options, scanWrapper);
    }

    /**
     * stop scan with listener
     *
     * @param listener BluetoothScanListener
     */
    public void stopScan(BluetoothScanListener listener) {
        // A null listener stops every active scan; removing entries while iterating is allowed
        // because the map is a ConcurrentHashMap.
        if (listener == null) {
            // 如果listener为空，停止所有的扫描。
            for (Map.Entry<Integer, VitalScanWrapper> entry : scanWrapperMap.entrySet()) {
                VitalScanWrapper vitalScanWrapper = entry.getValue();
                BleManager.getInstance().stopScan(vitalScanWrapper);
                scanWrapperMap.remove(entry.getKey());
            }
            return;
        }
        Integer key = System.identityHashCode(listener);
        // An unknown listener gets error 3002 through its own callback rather than an exception.
        if (scanWrapperMap.get(key) == null) {
            listener.onError(3002, "scanning with the listener not started");
            return;
        }
        VitalScanWrapper scanWrapper = scanWrapperMap.remove(key);
        BleManager.getInstance().stopScan(scanWrapper);
    }

    /**
     * With five finished scans, the earliest started at 100000 ms elapsed and the time now 120000
     * ms, 20000 is below 30000, so the call is throttled; at 131000 ms it is allowed. The window
     * is measured from that scan's start, not its stop.
     */
    synchronized boolean isScanningTooFrequently() {
        if (mLastScans.size() < DEFAULT_SCAN_QUOTA_COUNT) {
            return false;
        }
        try {
            long currentTimeMillis = SystemClock.elapsedRealtime();
            long earliestScanTime = mLastScans.get(0).startTime;
            boolean isThrottled = (currentTimeMillis - earliestScanTime) < DEFAULT_SCAN_QUOTA_WINDOW_MILLIS;
            return isThrottled;
        } catch (Throwable e) {
            // Any failure while reading the history lets the scan go ahead.
            LogUtils.e(e);
            return false;
        }
    }

    static class LastScan {
        long nanoId;
        long startTime;
        long duration;
    }

    private static class SingletonHolder {
        private static final ScanHub INSTANCE = new ScanHub();

        private static ScanHub getInstance() {
            return INSTANCE;
        }
    }
}
