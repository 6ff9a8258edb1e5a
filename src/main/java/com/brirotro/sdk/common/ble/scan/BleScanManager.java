package com.brirotro.sdk.common.ble.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.base.eventbus.ScanEvent;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.EventBusHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Runs BLE scans through the Nordic scanner: one scan per listener, each stopped by its timeout
 * or on request. Every result is also posted on the event bus as a ScanEvent.
 */
public class BleScanManager {

    private static volatile BleScanManager instance;

    private final Context mContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BleScanListener, Scan> scans = new ConcurrentHashMap<>();

    private BleScanManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static BleScanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BleScanManager.class) {
                if (instance == null) {
                    instance = new BleScanManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isScanning(BleScanListener listener) {
        return scans.containsKey(listener);
    }

    public void startScan(ScanOptions options, final BleScanListener listener) {
        int code = BleRuntimeChecker.checkBleRuntime(mContext);
        if (code != BleRuntimeChecker.CHECK_RESULT_OK) {
            listener.onError(code, "runtime checking not pass, code = " + code);
            return;
        }
        if (scans.containsKey(listener)) {
            // a scan of this listener is running: restart its timeout only
            Scan running = scans.get(listener);
            handler.removeCallbacks(running.timeout);
            handler.postDelayed(running.timeout, options.getScanTimeout());
            return;
        }
        final Scan scan = new Scan(listener);
        scans.put(listener, scan);
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        listener.onStart();
        try {
            BluetoothLeScannerCompat.getScanner().startScan(null, settings, scan);
        } catch (Exception e) {
            BluetoothLog.e(e);
            scans.remove(listener);
            listener.onError(3001, "start scan failed: " + e.getMessage());
            return;
        }
        handler.postDelayed(scan.timeout, options.getScanTimeout());
    }

    public void stopScanning(BleScanListener listener) {
        Scan scan = scans.remove(listener);
        if (scan == null) {
            return;
        }
        handler.removeCallbacks(scan.timeout);
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(scan);
        } catch (Exception e) {
            BluetoothLog.e(e);
        }
        listener.onStop();
    }

    private class Scan extends ScanCallback {
        final BleScanListener listener;
        final Runnable timeout;

        Scan(BleScanListener listener) {
            this.listener = listener;
            this.timeout = () -> stopScanning(listener);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            EventBusHelper.getDefault().post(ScanEvent.onScanResult(result));
            listener.onScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            scans.remove(listener);
            handler.removeCallbacks(timeout);
            listener.onError(3001, "scan failed, error code = " + errorCode);
        }
    }
}
