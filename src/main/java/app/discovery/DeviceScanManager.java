/*
 * Singleton that starts DeviceSdk, receives its scan and connection events through internal
 * listeners and forwards them to one DeviceCallback. Scan results are remembered by MAC address so
 * that connectDevice can look a device up and connect to it. The chosen device is stored as
 * selectedDevice and passed along with each later connection event. init must be called first,
 * since it stores the callback and registers every listener.
 */
package app.discovery;

import android.app.Application;
import android.content.Context;

import app.callback2.ConnectionListener;
import app.callback2.DeviceEventDispatcher;
import app.callback2.SessionEventDispatcher;
import app.callback2.StateListener;
import device.BleDevice;
import java.util.HashMap;
import java.util.Map;
import sdk.DeviceSdk;
import app.util.LogHelper;

public class DeviceScanManager {

    private static DeviceScanManager instance;
    private String tag = DeviceScanManager.class.getSimpleName();
    private Context context;
    private DeviceCallback callback;
    /**
     * Keyed by device address; filled only by scan results.
     */
    private HashMap<String, BleDevice> foundDevices = new HashMap<>();
    private HashMap<String, BleDevice> pairedDevices = new HashMap<>();
    /**
     * Set by connectDevice and passed to each connection callback; it stays null until a known
     * address is connected.
     */
    private BleDevice selectedDevice;

    // 维护一个内部 监听，收到事件后
    // 回调数据给上层
    private SessionEventDispatcher.SessionListener scanListener = new SessionEventDispatcher.SessionListener() {
        /**
         * 发现一个设备，save在集合中，然后回调给上层
         */
        @Override
        public void onProgress(BleDevice bleDevice) {
            LogHelper.debug(tag, "onFindDevice ---> type: " + bleDevice.deviceName + " mac: " + bleDevice.deviceAddress);
            // A device seen again under the same address replaces the earlier entry.
            foundDevices.put(bleDevice.deviceAddress, bleDevice);

            callback.onDeviceFound(bleDevice);
        }


        @Override
        public void onStart() {
            // 扫描开始

            callback.onScanStart();
        }

        @Override
        public void onFinished() {
            LogHelper.debug(tag, "onScanFinished --->");
            callback.onScanFinished();
        }
    };


    /**
     * DeviceSdk events are renamed on the way up: onConnected reports onConnectFailed, onReady
     * reports onConnectSuccess, onServicesDiscovered reports onConnecting and onError reports
     * onDeviceBound, each with selectedDevice.
     */
    private DeviceEventDispatcher.DeviceListener connectListener = new DeviceEventDispatcher.DeviceListener() {
        @Override
        public void onDisconnected() {
            LogHelper.debug(tag, "onConnectBreak --->");
            callback.onConnectBreak(selectedDevice);
        }

        @Override
        public void onConnected() {
            LogHelper.debug(tag, "onConnectFailed --->");
            callback.onConnectFailed(selectedDevice);
        }

        @Override
        public void onReady() {
            LogHelper.debug(tag, "onConnectSuccess --->");
            callback.onConnectSuccess(selectedDevice);
        }


        @Override
        public void onServicesDiscovered() {
            callback.onConnecting();
        }

        @Override
        public void onError() {
            callback.onDeviceBound(selectedDevice);
        }

        @Override
        public void onDataReceived(BleDevice bleDevice) {
            callback.onDataReceived(bleDevice);
        }
    };

    /**
     * Both are registered in init but override nothing.
     */
    private ConnectionListener dataListener = new ConnectionListener() {
    };
    private StateListener statusListener = new StateListener() {
    };

    /**
     * Any direct construction replaces the shared instance, so getInstance then returns the most
     * recently built manager.
     */
    public DeviceScanManager() {
        instance = this;
    }

    public static DeviceScanManager getInstance() {
        if (instance == null) {
            synchronized (DeviceScanManager.class) {
                if (instance == null) {
                    instance = new DeviceScanManager();
                }
            }
        }
        return instance;
    }


    /**
     * Starts the SDK before registering the scan, connect, connection and state listeners; the
     * stored callback receives all forwarded events.
     */
    public void init(Application context, DeviceCallback callback) {
        this.context = context;
        this.callback = callback;
        DeviceSdk.init(context);
        DeviceSdk.start();
        // 添加扫描监听
        DeviceSdk.setScanListener(scanListener);
        // 添加连接监听
        DeviceSdk.setConnectListener(connectListener);
        DeviceSdk.setConnectionListener(dataListener);

        DeviceSdk.setStateListener(statusListener);
    }



    /**
     * Only addresses already reported by a scan can be connected; an unknown mac does nothing and
     * leaves selectedDevice unchanged.
     */
    public void connectDevice(String mac){
        LogHelper.debug(tag, "startScanDevice ---> mac: " + mac);
        for (Map.Entry<String, BleDevice> iterator : foundDevices.entrySet()) {
            if (mac.equals(iterator.getKey())) {
                DeviceSdk.connect(iterator.getValue());
                selectedDevice = iterator.getValue();
                break;
            }
        }
    }


    public void stopScan() {
        LogHelper.debug(tag, "stopScanDevice --->");
        DeviceSdk.stopScan();
    }
}
