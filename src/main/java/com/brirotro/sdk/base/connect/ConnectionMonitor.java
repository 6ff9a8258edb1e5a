/*
 * Watches one Bluetooth device and restores its connection, running all timers and connect
 * attempts on the handler built from the given looper. After startMonitor registers it on the
 * event bus, a scan result for the device while it is neither connected nor connecting starts a
 * resume: listeners are notified, connect conditions and the retry limit are checked, and a
 * delayed connect is posted. While connected, each characteristic change restarts a data-receive
 * watchdog that, on silence, either sends a heartbeat or disconnects quietly. The
 * reconnectionProcessStarted flag lets only one resume run at a time, and stopMonitor clears all
 * posted work and unregisters. Connection callbacks go first to the wrapped listener and then to
 * optional hooks.
 */
package com.brirotro.sdk.base.connect;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.BluetoothConnectListenerEventWrapper;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.eventbus.ConnectEvent;
import com.brirotro.sdk.base.eventbus.ScanEvent;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.event.OTAEvent;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.IdentityLogger;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalDevice;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.util.List;
import java.util.Map;

/**
 * 主要负责管理设备的连接、扫描
 */

public class ConnectionMonitor extends BluetoothConnectListenerEventWrapper implements IdentityLogger {

    public static final String TAG = "Connector";
    private static final int MSG_START_RESUME_ONECE = 1;

    private DeviceHub deviceHub;
    private Device mDevice;
    private Handler mHandler;
    private ConnectResumeStrategy strategy;
    private BleConnectOptions connectOptions;

    private Context context;

    /**
     * Options are resolved once per Device object: if it has no "options" extra, the strategy's
     * options (or a default build) are stored on it, so any monitor created later for the same
     * object reads the same instance.
     */
    ConnectionMonitor(Context context, DeviceHub deviceHub, Device device, Looper looper, ConnectResumeStrategy strategy, BluetoothConnectListener connectListener) {
        super(connectListener);
        this.context = context;
        this.deviceHub = deviceHub;
        this.mDevice = device;
        // Connect attempts, watchdog checks and the heartbeat callback's reposting all go through
        // this handler, so they run on the supplied looper's thread.
        this.mHandler = new Handler(looper);
        this.strategy = strategy;
        if (device.getExtraInfo("options") == null) {
            BleConnectOptions options = strategy.getOptions() == null ? new BleConnectOptions.Builder().build() : strategy.getOptions();
            device.putExtraInfo("options", options);
        }
        this.connectOptions = (BleConnectOptions) device.getExtraInfo("options");
        this.databaseManager = DatabaseManager.getInstance();
    }

    private DatabaseManager databaseManager;


    /**
     * Connects only when BluetoothUtils reports the address as cached; otherwise this attempt does
     * nothing. Either way the in-progress flag is cleared, so the next matching scan result can
     * start another attempt.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (BluetoothUtils.isCached(mDevice.getId())) {
                DeviceHub.getInstance().internalConnect(mDevice, connectOptions, connectListener);
                // Drops any other queued copy of this runnable so a single connect results from
                // one resume.
                mHandler.removeCallbacks(connectRunnable);
            }
            reconnectionProcessStarted = false;
        }
    };

    /**
     * Emits a start-scan and stop-scan pair, on the event bus and to the listener, so consumers
     * that track the scan lifecycle see a finished scan before the resume connect. The device was
     * already found by the scan result that led here.
     */
    private void backwardCompatible() {
        //backward compatible
        EventBusHelper.getDefault().post(ConnectEvent.onStartScan(BluetoothUtils.getRemoteDevice(mDevice.getId()), connectOptions));
        if (connectListener != null) {
            connectListener.onStartScan(mDevice);
        }

        EventBusHelper.getDefault().post(ConnectEvent.onStopScan(BluetoothUtils.getRemoteDevice(mDevice.getId()), connectOptions));
        LogUtils.d(TAG, "onStopScan: found = true, connectResumeListener == null ? " + (connectListener == null), new Object[0]);
        if (connectListener != null) {
            connectListener.onStopScan(mDevice);
        }
    }

    public void setConnectOptions(BleConnectOptions connectOptions) {
        this.connectOptions = connectOptions;
    }

    /**
     * Set only from OTA events; while true, no resume connect is started and a non-user disconnect
     * does not trigger a connection check.
     */
    private volatile boolean isOTAing;
    private volatile boolean reconnectionProcessStarted = false;
    /**
     * Stays null until the first characteristic change, so both timeout checks return false for a
     * device that has not yet sent data.
     */
    private volatile Long latestUpdateTime;
    /**
     * Counts resume attempts; it is set back to zero only when it exceeds the strategy's limit.
     */
    private long retryTotalCount;

    /**
     * True only while registered on the event bus, which startMonitor does and stopMonitor undoes.
     */
    boolean isMonitoring() {
        return EventBusHelper.isRegister(ConnectionMonitor.this);
    }

    /**
     * Refuses a connect when auto connect is off, the BLE runtime check returns non-zero, an OTA
     * is running, or the device is connecting or disconnecting. Null options count as auto connect
     * enabled.
     */
    private boolean ifNeedPerformConnect() {

        if (connectOptions != null && !connectOptions.isAutoConnect()) {
            return false;
        }

        int runtimeCode = BleRuntimeChecker.checkBleRuntime(VitalClient.getInstance().getAppContext());
        if (runtimeCode != 0) {
            LogUtils.w("try resume connection error, runtime code = " + runtimeCode);
            return false;
        }

        if (isOTAing) {
            LogUtils.d(TAG, "device: " + mDevice + " is doing OTA ...", new Object[0]);
            return false;
        }

        int connectStatus = VitalClient.getInstance().getConnectStatus(mDevice);
        if (connectStatus == BluetoothProfile.STATE_CONNECTING) {
            LogUtils.d(TAG,
                    mDevice.getId() + ", " + mDevice.getName() + " is connecting ...", new Object[0]);
            return false;
        }
        if (connectStatus == BluetoothProfile.STATE_DISCONNECTING) {
            LogUtils.d(TAG,
                    mDevice.getId() + ", " + mDevice.getName() + " is disconnecting ...", new Object[0]);
            return false;
        }

        return true;

    }

    /**
     * Fires one data-receive timeout after the last data. With a 10000 ms timeout: data 25 s old
     * exceeds 20000, so the device is disconnected quietly; data 15 s old exceeds only 10000, so a
     * VV330_1 gets a heartbeat and the check is not reposted here, because a successful heartbeat
     * reposts it.
     */
    private final Runnable dataReceiveTimeoutRunnable = new Runnable() {

        @Override
        public void run() {

            int currentState = VitalClient.getInstance().getConnectStatus(mDevice);

            if (VitalClient.getInstance().isConnected(mDevice)) {

                if (VitalClient.getInstance().isDeviceReady(mDevice)) {

                    if (isDataTimeoutDouble()) {
                        LogUtils.w(TAG,
                                LogCommon.getPrefix(mDevice) + ", connected, ready, but data receive time out!",
                                new Object[0]);
                        DeviceHub.getInstance().disconnectQuietly(mDevice);
                        return;
                    }
                    if (isDataTimeout()) {
                        if (mDevice.getModel() == DeviceModel.VV330_1) {
                            LogUtils.d(TAG,
                                    mDevice.getId() + ", " + mDevice.getName() + " : connected, but data update time out.",
                                    new Object[0]);
                            sendHeartBeat(mDevice);
                            return;
                        }
                    }
                    // Other models, and data still within the timeout, keep the check periodic.
                    // Each new characteristic event cancels and reposts it.
                    mHandler.postDelayed(this, strategy.getDataReceiveTimeOut());
                } else {
                    if (currentState == BluetoothProfile.STATE_DISCONNECTED) {
                        LogUtils.w(TAG,
                                LogCommon.getPrefix(mDevice) + ", connected, but not ready, and data receive time out!",
                                new Object[0]);
                        DeviceHub.getInstance().disconnectQuietly(mDevice);
                    }
                }
            }
        }
    };

    /**
     * Events for other addresses are ignored. Removing before posting keeps exactly one pending
     * watchdog check, counted from this data.
     */
    @Subscribe
    public void onCharacteristicChange(CharacteristicChangedEvent event) {

        if (!event.device.getAddress().equals(mDevice.getId())) {
            return;
        }

        latestUpdateTime = System.currentTimeMillis();

        mHandler.removeCallbacks(dataReceiveTimeoutRunnable);
        mHandler.postDelayed(dataReceiveTimeoutRunnable, strategy.getDataReceiveTimeOut());

    }

    /**
     * Any OTA event for this address other than OTA_START (case ignored) clears the flag.
     */
    @Subscribe
    public void onOTAEvent(final OTAEvent event) {
        if (!event.mac.equals(mDevice.getId())) {
            return;
        }
        isOTAing = event.event.equalsIgnoreCase("OTA_START");

    }

    /**
     * Handles only ON_SCAN_RESULT for this address, and only when auto connect is allowed, the hub
     * reports the device neither connecting nor connected, and no resume is already in progress.
     */
    @Subscribe
    public void onScanEvent(ScanEvent event) {
        if (!event.event.equals("ON_SCAN_RESULT")) {
            return;
        }
        if (!event.device.getDevice().getAddress().equals(mDevice.getId())) {
            return;
        }
        if (connectOptions != null && !connectOptions.isAutoConnect()) {
            return;
        }

        if (DeviceHub.getInstance().isConnecting(mDevice) || DeviceHub.getInstance().isConnected(mDevice)) {
            return;
        }

        if (reconnectionProcessStarted) {
            return;
        }
        // Set before any listener is called. Every path that does not leave a connect posted
        // clears it, and connectRunnable clears it after running.
        reconnectionProcessStarted = true;

        LogUtils.d(TAG,
                mDevice.getId() + ", " + mDevice.getName() + " : not connected, should resume connect.",
                new Object[0]);

        EventBusHelper.getDefault().post(ConnectEvent.onResume(BluetoothUtils.getRemoteDevice(mDevice.getId()), this.connectOptions));
        if (connectListener != null) {
            // A true return from the listener cancels this resume.
            boolean shouldSkip = connectListener.onResume(mDevice);
            if (shouldSkip) {
                LogUtils.d(TAG,
                        mDevice.getId() + ", " + mDevice.getName() + " : onResume return true, abort resume connect",
                        new Object[0]);
                reconnectionProcessStarted = false;
                return;
            }
        }

        backwardCompatible();

        boolean started = processReConnect();
        if (!started) {
            reconnectionProcessStarted = false;
        }
    }

    /**
     * Precedence: the device's extra, then the first database record, then the strategy's options,
     * then a default build. The result is written back to the strategy as well as to this monitor.
     */
    private void updateConnectOptions(Device device) {
        //load from extra info
        BleConnectOptions options = queryBleConnectOptions(device);
        if (options == null) {
            if (strategy.getOptions() == null) {
                options = new BleConnectOptions.Builder().build();
            } else {
                options = strategy.getOptions();
            }
        }
        strategy.setOptions(options);
        this.connectOptions = options;
    }


    /**
     * Example with a strategy limit of 3: calls run at counts 0 to 3 and post four connects; the
     * fifth call sees 4 > 3, stops monitoring and resets the count, so later scan results are
     * ignored until startMonitor is called again.
     */
    private boolean processReConnect() {

        boolean shouldStart = ifNeedPerformConnect();
        if (!shouldStart) {
            return false;
        }

        if (retryTotalCount > strategy.getRetryTotalCount()) {
            stopMonitor();
            retryTotalCount = 0;
            return false;
        }

        retryTotalCount++;

        mHandler.postDelayed(connectRunnable, 200); //先延时一下

        return true;

    }

    /**
     * Returns the device's own extra if present; otherwise reads options from a Device rebuilt out
     * of the first database record for this id; null when neither gives a result.
     */
    private BleConnectOptions queryBleConnectOptions(Device device) {
        BleConnectOptions options = (BleConnectOptions) device.getExtraInfo("options");
        if (options != null) {
            return options;
        }
        List<VitalDevice> vitalDeviceList = databaseManager.getDeviceDAO().query(device.getId());
        if (vitalDeviceList != null && vitalDeviceList.size() > 0) {
            Device storedDevice = new Device(vitalDeviceList.get(0).getDeviceID(), vitalDeviceList.get(0).getDeviceName(), vitalDeviceList.get(0).getExtras());
            DeviceInfoUtils.initModel(device);
            LogUtils.d(TAG,
                    LogCommon.getPrefix(device, ConnectionMonitor.this) + ", query from DB " +
                            "VitalDevice = " + GSON.toJson(vitalDeviceList.get(0)),
                    new Object[0]);
            options = (BleConnectOptions) storedDevice.getExtraInfo("options");
            return options;
        }
        return null;
    }

    private boolean isDataTimeout() {
        return latestUpdateTime != null && (System.currentTimeMillis() - latestUpdateTime) > strategy.getDataReceiveTimeOut();
    }

    private boolean isDataTimeoutDouble() {
        // Twice the timeout is the point at which the watchdog disconnects without trying a
        // heartbeat.
        return latestUpdateTime != null && (System.currentTimeMillis() - latestUpdateTime) > strategy.getDataReceiveTimeOut() * 2L;
    }

    /**
     * Sends command type 2002 with a 3000 ms timeout. Success restarts the watchdog for a full
     * timeout; an error disconnects the device quietly, which ends the watchdog through
     * onDisconnected.
     */
    private void sendHeartBeat(final Device device) {
        // 2002: heart beat command
        CommandRequest request = new CommandRequest.Builder()
                .setTimeout(3000L)
                .setType(2002)
                .build();

        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                mHandler.removeCallbacks(dataReceiveTimeoutRunnable);
                mHandler.postDelayed(dataReceiveTimeoutRunnable, strategy.getDataReceiveTimeOut());
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.w(TAG,
                        LogCommon.getPrefix(mDevice) + ", with HeartBeat command error code = " + code + ", msg = " + message,
                        new Object[0]);

                DeviceHub.getInstance().disconnectQuietly(device);

            }
        });
    }

    /**
     * The wrapped listener is called before the optional hook.
     */
    @Override
    public void onConnected(Device device) {
        super.onConnected(device);
        if (onConnectedRunnable != null) {
            onConnectedRunnable.onConnected(device);
        }
    }

    OnConnectedRunnable onConnectedRunnable = null;

    public void setOnConnectedRunnable(OnConnectedRunnable onConnectedRunnable) {
        this.onConnectedRunnable = onConnectedRunnable;
    }

    /**
     * The device master and pending watchdog are removed before listeners run. A user-initiated
     * disconnect ends monitoring; any other disconnect, unless an OTA is running, asks the
     * connection manager for an immediate check with a zero delay.
     */
    @Override
    public void onDisconnected(Device device, boolean isFormUser) {

        deviceHub.removeDeviceMaster(device);
        mHandler.removeCallbacks(dataReceiveTimeoutRunnable);
        super.onDisconnected(device, isFormUser);

        if (onDisconnectedRunnable != null) {
            onDisconnectedRunnable.onDisconnected(device, isFormUser);
        }
        if (isFormUser) {
            stopMonitor();
        } else {
            if (!isOTAing) {
                DeviceHub.getInstance().getConnectionManager().sendCheckOnceMessage(0);
            }
        }
    }

    /**
     * Cleans up like a disconnect but leaves monitoring registered and requests no connection
     * check.
     */
    @Override
    public void onError(Device device, int errCode, String message) {
        deviceHub.removeDeviceMaster(device);
        mHandler.removeCallbacks(dataReceiveTimeoutRunnable);
        super.onError(device, errCode, message);
        if (onErrorRunnable != null) {
            onErrorRunnable.onError(device, errCode, message);
        }
    }

    /**
     * Registers for events and clears every posted connect and watchdog check, so a restart begins
     * with no pending work and no resume in progress.
     */
    void startMonitor() {
        EventBusHelper.register(ConnectionMonitor.this);

        mHandler.removeCallbacksAndMessages(null);
        reconnectionProcessStarted = false;

    }

    /**
     * Clears the in-progress flag and all handler work before unregistering; retryTotalCount is
     * left unchanged.
     */
    void stopMonitor() {
        reconnectionProcessStarted = false;

        mHandler.removeCallbacksAndMessages(null);
        EventBusHelper.unregister(ConnectionMonitor.this);

    }

    OnDisconnectedRunnable onDisconnectedRunnable = null;
    OnErrorRunnable onErrorRunnable = null;

    public void setOnDisconnectedRunnable(OnDisconnectedRunnable onDisconnectedRunnable) {
        this.onDisconnectedRunnable = onDisconnectedRunnable;
    }

    public void setOnErrorRunnable(OnErrorRunnable onErrorRunnable) {
        this.onErrorRunnable = onErrorRunnable;
    }

    /**
     * Hooks are called after the wrapped listener's matching callback; each holds at most one
     * instance, and setting it again replaces the previous one.
     */
    public interface OnConnectedRunnable {
        void onConnected(Device device);
    }

    public interface OnDisconnectedRunnable {
        void onDisconnected(Device device, boolean isFormUser);
    }

    public interface OnErrorRunnable {
        void onError(Device device, int errorCode, String errorMessage);
    }

}
