/*
 * Drives one BLE device's connection on behalf of a caller, on top of the shared BleManager, and
 * turns its low-level callbacks into Device-based callbacks on a BluetoothConnectListener. connect
 * hands this object to BleManager. onServiceReady then starts a chain: readRssi(listener, options)
 * leads to readDeviceInfo, which registers for characteristic data, then to readyDevice, which
 * marks the device ready. Characteristic events from BleManager, and raw byte lists posted on
 * EventBus, all go into one serialized subject. That subject is handled on a single-thread
 * scheduler, filtered to this device and passed to handleDataReceived. destroy, run on disconnect
 * or error, tears down the subject, BLE registration, wake lock, listeners and EventBus
 * subscription.
 */
package com.brirotro.sdk.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataListener;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.SampleDataReceiveListener;
import com.brirotro.sdk.base.connect.ConnectionManager;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.ConnectionPriorityRequest;
import com.brirotro.sdk.common.ble.connect.request.MtuRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.log.EventLogger;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.utils.LogCommon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class DeviceMaster implements BleConnectListener, BleManager.DataReceiver {

    private static final String TAG = "DeviceMaster";

    /**
     * Set by connect; every connection callback below forwards to it with mDevice, and skips the
     * call when it is null.
     */
    protected BluetoothConnectListener listener;
    /**
     * Set true only by readyDevice and false by destroy; volatile so a reader on another thread
     * sees the latest value.
     */
    protected volatile boolean deviceReady;
    protected volatile long sdkClock;
    /**
     * Only read and written through getPatchClock and setPatchClock here; volatile for
     * cross-thread visibility.
     */
    protected volatile long patchClock;
    protected Device mDevice;
    /**
     * Serialized because onNext is called both from BleManager's data callback and from EventBus
     * delivery, which may run on different threads. destroy completes it and sets it to null.
     */
    protected Subject<CharacteristicChangedEvent> subject = PublishSubject.<CharacteristicChangedEvent>create().toSerialized();
    /**
     * One worker thread, so handleCharacteristicChangeEvent runs for one event at a time, in
     * arrival order. destroy shuts it down.
     */
    private final SingleScheduler eventScheduler = new SingleScheduler();
    /* Application Context */
    protected Context mContext;
    /**
     * destroy calls removeFromMap on it with mDevice.
     */
    protected DeviceHub deviceHub;
    /**
     * Holds the subject subscription made in the constructor; disposed in destroy.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    protected Handler mMainHandler;
    protected BleManager mBleManager;
    protected Profile profile;
    protected BleConnectOptions options;
    /**
     * Timestamp of the last throttled RSSI read in the no-argument readRssi. It starts at 0, so
     * the first call normally passes the 2000 ms check.
     */
    protected long mReadRssiElapsedRealTime;
    protected ConnectionManager mConnectionManager;
    /**
     * Acquired in onStart and released, then set to null, in destroy.
     */
    protected PowerManager.WakeLock wakeLock;
    protected DataReceiveListener dataReceiveListener;
    /**
     * Fan-out listener that forwards each device event to whichever of the registered receivers
     * are present. It reads the receiver fields, which any register or unregister call can change.
     */
    protected DataReceiveListener delegate = new DataReceiveListener() {
        @Override
        public void onReceiveData (Device device, Map<String, Object> data) {
            // Copies the field into a local so an unregister between the null check and the call
            // cannot cause a NullPointerException.
            DataListener dataReceiver = dataReceiveListener;
            if (dataReceiver != null) {
                dataReceiver.onReceiveData (device, data);
            }
            SampleDataReceiveListener sampleReceiver = sampleDataReceiveListener;
            if (sampleReceiver != null) {
                // Forwards to the sample receiver only when the "data" entry is a SampleData.
                // instanceof is also false for a missing entry, so such maps are skipped here.
                if(data.get("data") instanceof SampleData){
                    SampleData sampleData = (SampleData) data.get("data");
                    sampleReceiver.onReceiveSampleData(device,sampleData.isFlash(),sampleData);
                }
            }
        }

        @Override
        public void onBatteryChange (Device device, Map<String, Object> extInfo) {
            if (dataReceiveListener != null) {
                dataReceiveListener.onBatteryChange (device, extInfo);
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onBatteryChange (device, extInfo);
            }
        }

        @Override
        public void onLeadStatusChange (Device device, boolean status) {
            // The lead status is logged for mDevice before forwarding, even when no listener is
            // registered.
            EventLogger.logEvent (mDevice, "leadStatus", status);
            if (dataReceiveListener != null) {
                dataReceiveListener.onLeadStatusChange (device, status);
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onLeadStatusChange (device, status);
            }
        }

        @Override
        public void onFlashStatusChange (Device device, int deleted) {
            if (dataReceiveListener != null) {
                dataReceiveListener.onFlashStatusChange (device, deleted);
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onFlashStatusChange (device, deleted);
            }
        }

        @Override
        public void onDeviceInfoUpdate (Device device, Map<String, Object> extInfo) {
            if (dataReceiveListener != null) {
                dataReceiveListener.onDeviceInfoUpdate (device, extInfo);
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onDeviceInfoUpdate (device, extInfo);
            }
        }

        @Override
        public void onFlashUploadFinish (Device device) {
            if (dataReceiveListener != null) {
                dataReceiveListener.onFlashUploadFinish (device);
            }

            if (deviceStatusListener != null) {
                deviceStatusListener.onFlashUploadFinish (device);
            }
        }
    };

    protected DeviceStatusListener deviceStatusListener = null;
    protected SampleDataReceiveListener sampleDataReceiveListener = null;

    /**
     * Constructor
     */
    public DeviceMaster(Context context, DeviceHub deviceHub, Device device) {
        // Keeps the application context, which lives as long as the process, rather than whatever
        // context the caller passed.
        mContext = context.getApplicationContext();
        mDevice = device;
        this.deviceHub = deviceHub;

        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. The device id serves as
        // the lock's tag.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, device.getId());

        mBleManager = BleManager.getInstance();
        mMainHandler = new Handler(Looper.getMainLooper());

        // Every event pushed into the subject is delivered to handleCharacteristicChangeEvent on
        // eventScheduler; stream errors are logged first.
        final Disposable disposable = subject.observeOn(eventScheduler)
                                      .doOnError(LogUtils::e)
                                      .subscribe(this::handleCharacteristicChangeEvent);

        disposables.add(disposable);
        // Subscribes onInitProfileEvent and onRawBytesEvent to EventBus; destroy unregisters them.
        EventBusHelper.register(this);
    }

    /**
     * Delegates with loggable set to true.
     */
    public void disableNotification(Callback callback) {
        disableNotification(callback, true);
    }

    public void disconnect() {
        if (mDevice != null && StringUtils.isNotBlank(mDevice.getId())) {
            mBleManager.disconnect(mDevice.getId());
        }
    }

    /**
     * Delegates with loggable set to true.
     */
    public void enableNotification(NotifyRequest.NotifyChangeListener listener) {
        enableNotification(listener, true);
    }

    /**
     * Switches on the data notifications of this model; a master whose device streams data
     * overrides it with its characteristic.
     */
    public void enableNotification(NotifyRequest.NotifyChangeListener listener, boolean loggable) {
        // Fails at once with code 4024 and the device model in the message, without any BLE call.
        listener.onError(4024, "notification not supported for " + mDevice.getModel());
    }

    /**
     * Same as enableNotification: the callback gets error 4024 at once and no BLE request is made.
     */
    public void disableNotification(Callback callback, boolean loggable) {
        callback.onError(4024, "notification not supported for " + mDevice.getModel());
    }

    /**
     * Throttled RSSI refresh. For example, with the last read at 10000 ms, a call at 11500 returns
     * early while one at 12000 proceeds. The result is only stored on mDevice, and errors are
     * ignored. The timestamp is updated before the read, so a failed read still blocks retries for
     * 2 seconds.
     */
    protected void readRssi() {
        if (SystemClock.elapsedRealtime() - mReadRssiElapsedRealTime
            < 2000L) {
            // Read at most once every 2 seconds
            return;
        }
        mReadRssiElapsedRealTime = SystemClock.elapsedRealtime();
        mBleManager.readRemoteRssi(mDevice.getId(), new ReadRemoteRssi.ReadRssiListener() {
            @Override public void onStart() {}
            @Override public void onComplete(int rssi, int status) {
                mDevice.setRssi(rssi);
            }
            @Override public void onError(int code, String message) {}
        }, false);
    }

    /**
     * Disables the notification on the given service and characteristic through BleManager and
     * adapts the result to a Callback. onComplete always passes null, whatever the enabled flag
     * says. Both outcomes are logged whatever loggable is; loggable is only passed on to
     * BleManager.
     */
    public void disableNotification(Callback callback, UUID service, UUID character, boolean loggable) {
        mBleManager.disableNotification(mDevice.getId(), service, character, new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onError(int code, String errMsg) {
                LogUtils.w(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", disableNotification onError(code = "+ code +", msg = "+ errMsg +")");
                callback.onError(code, errMsg);
            }

            @Override
            public void onComplete(boolean enabled) {
                LogUtils.w(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", disableNotification onComplete(null)");
                callback.onComplete(null);
            }
        }, loggable);
    }

    /**
     * Registers this object as the BleManager data receiver for the device id, so that
     * onDataReceive starts getting characteristic events.
     */
    private void doPrepareForDataReceiver (BluetoothConnectListener listener,
                                           BleConnectOptions options) {
        mBleManager.registDataListener(mDevice.getId(), this);
    }

    /**
     * Disconnects through BleManager and reports the outcome to the given listener through
     * DefaultBleConnectListener. It does nothing when the device has a blank id.
     */
    public void disconnect(BluetoothConnectListener listener) {
        if (mDevice != null && StringUtils.isNotBlank(mDevice.getId())) {
            mBleManager.disconnect(mDevice.getId(), new DefaultBleConnectListener (mDevice, listener));
        }
    }

    /**
     * Enables the notification and passes BleManager's enabled flag through to the caller. Errors
     * and completion are logged whatever loggable is.
     */
    public void enableNotification(NotifyRequest.NotifyChangeListener callback, UUID service, UUID character, boolean loggable) {
        mBleManager.enableNotification(mDevice.getId(), service, character, new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onError(int code, String errMsg) {
                LogUtils.w(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", enableNotification onError(code = "+ code +", msg = "+ errMsg +")");
                callback.onError(code, errMsg);
            }

            @Override
            public void onComplete(boolean enabled) {
                LogUtils.w(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", enableNotification onComplete: "+ enabled);
                callback.onComplete(enabled);
            }
        }, loggable);
    }

    public void readRemoteRssi(Callback callback) {
        readRemoteRssi(callback, true);
    }

    /**
     * Wraps the RSSI read result in a single-entry map; for example, a reading of -60 reaches the
     * callback as {"rssi": -60}. The status code is only logged. loggable controls both local
     * logging and BleManager's.
     */
    public void readRemoteRssi(Callback callback, boolean loggable) {
        mBleManager.readRemoteRssi(mDevice.getId(), new ReadRemoteRssi.ReadRssiListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(int rssi, int status) {
                if (loggable) {
                    LogUtils.i(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", readRemoteRssi onComplete(rssi = "+ rssi +", status = "+ status +")");
                }
                Map<String, Object> map = new HashMap<>();
                map.put("rssi", rssi);
                callback.onComplete(map);
            }

            @Override
            public void onError(int code, String errMsg) {
                if (loggable) {
                    LogUtils.w(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", readRemoteRssi onError(code = "+ code +", msg = "+ errMsg +")");
                }
                callback.onError(code, errMsg);
            }
        },loggable);
    }

    public void execute(RealCommand command) {

    }

    /**
     * get device connect status
     * @return
     */
    public int getConnectStatus(){
        return mBleManager.getConnectStatus(mDevice.getId());
    }

    /**
     * get current battery info
     * @return
     */
    public Map<String, Object> getCurrentBatteryInfo(){
        // Returns a new empty map on every call.
        return new HashMap<>();
    }

    public DataReceiveListener getDataReceiver () {
        return dataReceiveListener;
    }

    public Device getDevice(){
        return mDevice;
    }

    public long getPatchClock() {
        return patchClock;
    }

    /**
     * Runs on eventScheduler. It drops events with no device, with an empty address, or from an
     * address other than mDevice's id. It then forwards only events that have a characteristic
     * with a UUID and at least one data byte.
     */
    private void handleCharacteristicChangeEvent(CharacteristicChangedEvent event) {
        if(event.device == null|| event.device.getAddress().isEmpty() || !event.device.getAddress().equals(mDevice.getId())) {
            // Ignore events without a device or from another device
            return;
        }
        if(!(event.characteristic == null || event.characteristic.getUuid() == null || event.data == null || event.data.length == 0) ){
            handleDataReceived(mDevice,event.characteristic,event.data);
        }
    }

    /**
     * Receives each accepted event on the event scheduler thread, with mDevice as the device. It
     * has no body here, so accepted events stop at this point unless a subclass overrides it.
     */
    protected void handleDataReceived(Device device, BluetoothGattCharacteristic characteristic, byte[] data) {

    }

    public boolean isConnected(){
        return mBleManager.isConnected(mDevice.getId());
    }

    public boolean isConnecting(){
        return mBleManager.isConnecting(mDevice.getId());
    }

    public boolean isDeviceReady() {
        return deviceReady;
    }

    @Override
    public void onConnected(String mac) {
        Device device = ScanHub.getInstance().lookup(mac);
        if (device != null)
            updateNameAndRSSI(device);
        LogUtils.i(LogCommon.getPrefix(mDevice, this)+ ", BluetoothConnectListener#onConnected("+ mac +")");
        if (listener != null) {
            listener.onConnected(mDevice);
        }
    }

    @Override
    public void onConnecting(String mac) {
        LogUtils.i(LogCommon.getPrefix(mDevice, this)+ ", BluetoothConnectListener#onConnecting("+ mac +")");
        if (listener != null) {
            listener.onConnecting(mDevice);
        }
    }

    @Override
    public void onDataReceive(CharacteristicChangedEvent event) {
        Subject<CharacteristicChangedEvent> current = subject;
        if (current != null) {
            current.onNext(event);
        }
    }

    @Override
    public void onDisConnecting(String mac, boolean needRetry) {
        LogUtils.i(LogCommon.getPrefix(mDevice, this)+ ", BluetoothConnectListener#onDisConnecting()");
        if (listener != null) {
            listener.onDisConnecting(mDevice, needRetry);
        }
    }

    @Override
    public void onDisconnected(String mac, boolean needRetry) {
        LogUtils.i(LogCommon.getPrefix(mDevice, this)+ ", BluetoothConnectListener#onDisconnected(mac = "+ mac +", isForce = "+ needRetry +")");
        if (needRetry) {
            removeFromDeviceTable(mDevice);
        }
        destroy();
        if (listener != null) {
            listener.onDisconnected(mDevice, needRetry);
        }
    }

    @Override
    public void onError(String mac, int error, String errMsg) {
        LogUtils.i(LogCommon.getPrefix(mDevice, this)+ ", BluetoothConnectListener#onError(code = "+ error +", msg = "+ errMsg +")");
        destroy();
        if (listener != null) {
            listener.onError(mDevice, error, errMsg);
        }
    }

    @Subscribe
    public void onInitProfileEvent (PersonInitEvent event) {
        if(!mDevice.equals(event.device)) return;
        profile = event.profile;
    }

    @Subscribe
    public void onRawBytesEvent(RawBytesEvent event) {
        Objects.requireNonNull(event.device);
        if(!mDevice.equals(event.device)) return;
        Objects.requireNonNull(event.bytesList);
        if (event.bytesList.size() == 0) {
            LogUtils.e(LogCommon.getPrefix(mDevice, this) + ", error bytesEvent data !!!");
        } else {
            for (byte[] bytesList : event.bytesList) {
                CharacteristicChangedEvent eventSimulated = new CharacteristicChangedEvent();
                eventSimulated.data           = bytesList;
                eventSimulated.device         = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDevice.getId());
                eventSimulated.characteristic = new BluetoothGattCharacteristic(UuidInfo.UUID_SERVICE, 0, 0);
                subject.onNext(eventSimulated);
            }
        }
    }

    @Override
    public void onRetryConnect(String mac, int maxNum, int currentCount, long nextTime) {
        if(listener != null){
            listener.onRetryConnect(mDevice,  maxNum, currentCount, nextTime);
        }
    }

    @Override
    public void onServiceReady(String mac) {
        LogUtils.i(LogCommon.getPrefix(mDevice, this)+ ", BluetoothConnectListener#onServiceReady()");
        if (listener != null) {
            listener.onServiceReady(mDevice);
        }
        readRssi(this.listener,options);
    }

    @Override
    public void onStart(String mac) {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (listener != null) {
            listener.onStart(mDevice);
        }
    }

    @Override
    public void onTryReconnect(String mac) {
        if(listener != null){
            listener.onTryReconnect(mDevice);
        }
    }

    @Override
    public void onTryScanning(String mac) {
        if(listener != null){
            listener.onTryRescanning(mDevice);
        }
    }

    /**
     * A failed RSSI read aborts the chain: it disconnects quietly and reports the error to the
     * listener. On success the RSSI is stored only if it is an Integer, and the chain always
     * continues to readDeviceInfo.
     */
    protected void readRssi(BluetoothConnectListener listener, BleConnectOptions options) {
        readRemoteRssi(new Callback() {
            @Override
            public void onComplete(Map dataMap) {
                if(dataMap.get("rssi") != null && dataMap.get("rssi") instanceof Integer){
                    int rssi = (int) dataMap.get("rssi");
                    mDevice.setRssi(rssi);
                }
                readDeviceInfo(listener,options);
            }

            @Override
            public void onError(int code, String msg) {
                disconnectQuietly();
                if(listener != null){
                    listener.onError(mDevice,code,msg);
                }
            }
        });
    }

    /**
     * Registers for characteristic data before readyDevice announces readiness, so data sent right
     * after onDeviceReady reaches onDataReceive.
     */
    protected void readDeviceInfo(BluetoothConnectListener listener, BleConnectOptions options){
        doPrepareForDataReceiver(listener,options);
        readyDevice(listener);
    }

    /**
     * Uses the options field stored by connect, not a parameter, so connect must have run first.
     * When options ask for auto-connect, mConnectionManager must also be set. deviceReady becomes
     * true before the listener is told.
     */
    protected void readyDevice(BluetoothConnectListener listener){
        addToDeviceTable (mDevice, options);
        deviceReady = true;
        LogUtils.i(LogCommon.getPrefix(mDevice, this)+ ", BluetoothConnectListener#onDeviceReady()");
        if (listener != null) {
            listener.onDeviceReady(mDevice);
        }
    }

    /**
     * Each receiver kind has one slot; registering replaces the previous receiver, and delegate
     * reads the slot on every event.
     */
    public void registerDataReceiver (DataReceiveListener receiver) {
        this.dataReceiveListener = receiver;
    }

    public void registerDeviceStatusListener (DeviceStatusListener listener) {
        this.deviceStatusListener = listener;
    }

    public void registerSampleDataReceiver(SampleDataReceiveListener listener) {
        this.sampleDataReceiveListener = listener;
    }

    /**
     * Asks BleManager for a quiet disconnect; it does nothing when the device has a blank id.
     */
    public void disconnectQuietly() {
        if (mDevice != null && StringUtils.isNotBlank(mDevice.getId())) {
            mBleManager.disconnectQuietly(mDevice.getId());
        }
    }

    /**
     * On success the callback gets the requested priority together with the interval, latency and
     * timeout that BleManager reports. The status code is only logged.
     */
    public void requestConnectionPriority(int priority, Callback callback, boolean loggable) {
        mBleManager.requestConnectionPriority(mDevice.getId(), priority, new ConnectionPriorityRequest.ConnectionPriorityListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onError(int code, String errMsg) {
                if (loggable) {
                    LogUtils.w(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", requestConnectionPriority onError(code = "+ code +", msg = "+ errMsg +")");
                }
                callback.onError(code, errMsg);
            }

            @Override
            public void onComplete(int interval, int latency, int timeout, int status) {
                if (loggable) {
                    LogUtils.i(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", requestConnectionPriority onComplete(priority = "+ priority +", interval: "+ interval + ", latency: "+ latency + ", timeout: "+ timeout + ", status = "+ status +")");
                }
                Map<String, Object> map = new HashMap<>();
                map.put("priority", priority);
                map.put("interval", interval);
                map.put("latency", latency);
                map.put("timeout", timeout);
                callback.onComplete(map);
            }
        },loggable);
    }

    /**
     * The completion parameter hides the requested mtu, so the map holds the value BleManager
     * reports, not the one asked for.
     */
    public void requestMtu(int mtu, Callback callback, boolean loggable) {
        mBleManager.requestMtu(mDevice.getId(), mtu, new MtuRequest.MtuListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onError(int code, String errMsg) {
                if (loggable) {
                    LogUtils.w(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", readRemoteRssi onError(code = "+ code +", msg = "+ errMsg +")");
                }
                callback.onError(code, errMsg);
            }

            @Override
            public void onComplete(int mtu, int status) {
                if (loggable) {
                    LogUtils.i(LogCommon.getPrefix(mDevice, DeviceMaster.this) + ", requestMtu onComplete(mtu = "+ mtu +", status = "+ status +")");
                }
                Map<String, Object> map = new HashMap<>();
                map.put("mtu", mtu);
                callback.onComplete(map);
            }
        },loggable);
    }

    public void setConnectManager(ConnectionManager manager) {
        mConnectionManager = manager;
    }

    public void setPatchClock(long patchClock) {
        this.patchClock = patchClock;
    }

    public void unregisterDataReceiver () {
        this.dataReceiveListener = null;
    }

    public void unregisterDeviceStatusListener(){
        this.deviceStatusListener = null;
    }

    public void unregisterSampleDataReceiver() {
        this.sampleDataReceiveListener = null;
    }

    /**
     * update battery info
     * @param info
     */
    public void updateBatteryInfo(BatteryInfo info){
        this.updateDeviceInfo("batteryLevel",info.getLevel());
        this.updateDeviceInfo("batteryStatus",info.getStatus());
    }

    /**
     * update key-value into public extra-info set
     * @param key
     */
    public void updateDeviceInfo(String key, Object value){
        mDevice.putExtraInfo(key,value);
    }

    /**
     * update device info based on patchInfo
     * @param patchInfo
     */
    public void updateDeviceInfoSet(PatchStatusInfo patchInfo){
        this.updateDeviceInfo("patchLeadStatus",patchInfo.isLeadOn());
        this.updateDeviceInfo("patchSamplingStatus",patchInfo.isSampling());
        Boolean leadOffAccEnable = ((Boolean) (patchInfo.getExtra("leadOffAccEnable")));
        if(leadOffAccEnable != null){
            this.updateDeviceInfo("leadOffAccEnable",leadOffAccEnable);
        }
        Boolean accSamplingEnable = (Boolean) patchInfo.getExtra("accSamplingEnable");
        if(accSamplingEnable != null){
            this.updateDeviceInfo("accSamplingEnable",accSamplingEnable);
        }
    }

    /**
     * Only devices connected with auto-connect enabled go into the ConnectionManager table.
     */
    protected void addToDeviceTable(Device device, BleConnectOptions options) {
        if (options.isAutoConnect()) {
            mConnectionManager.add(device,options);
        }
    }

    protected void removeFromDeviceTable(Device device) {
        mConnectionManager.remove(device);
    }

    /**
     * An empty name from the scan entry is not copied, and neither is an RSSI of exactly -100.
     */
    protected void updateNameAndRSSI (Device device) {
        if (device == null) return;
        if (!StringUtils.isEmpty(device.getName())) {
            mDevice.setName(device.getName());
        }
        if (device.getRssi() != -100) {
            mDevice.setRssi(device.getRssi());
        }
    }

    /**
     * Must be called before any connection callback is expected: it stores the options and
     * listener the callbacks use and records the options on the device. It then passes this object
     * to BleManager as the connection listener.
     */
    public void connect(BleConnectOptions options, BluetoothConnectListener listener) {
        this.options  = options;
        this.listener = listener;
        mDevice.putExtraInfo("options", options);
        mBleManager.connect(mDevice.getId(), options, this);
    }

    /**
     * The subject is completed and set to null first, so later onDataReceive calls drop their
     * events before the scheduler shuts down. A repeated call skips the steps guarded by null,
     * disposed, held and registered checks, but it runs the quiet disconnect, data unregistration
     * and hub removal again. The connection listener field is not cleared.
     */
    public void destroy() {
        deviceReady = false;

        if (subject != null) {
            subject.onComplete();
            subject = null;
        }

        if (!disposables.isDisposed()) disposables.dispose();
        eventScheduler.shutdown();

        mMainHandler.removeCallbacksAndMessages(null);

        mBleManager.disconnectQuietly(mDevice.getId());
        mBleManager.unregistDataListener(mDevice.getId());
        deviceHub.removeFromMap(mDevice);

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        unregisterDeviceStatusListener();
        unregisterDataReceiver();
        unregisterSampleDataReceiver();
        if(EventBusHelper.getDefault().isRegistered(this)){
            EventBusHelper.unregister(this);
        }
    }

    /**
     * Posts on the default EventBus; each registered master gets the event, and only the one whose
     * device equals it stores the profile.
     */
    public static void postPersonInitEvent (Device device, Profile person) {
        PersonInitEvent profileEvent = new PersonInitEvent();
        profileEvent.device = device;
        profileEvent.profile = person;
        EventBusHelper.getDefault().post(profileEvent);
    }

    /**
     * Carries the device and profile consumed by onInitProfileEvent.
     */
    public static class PersonInitEvent {
        public Device device;
        public Profile profile;
    }

    /**
     * Carries raw byte arrays for onRawBytesEvent, which replays each array as a characteristic
     * event for the matching device.
     */
    public static class RawBytesEvent {
        public Device device;
        public List<byte[]> bytesList;
    }
}
