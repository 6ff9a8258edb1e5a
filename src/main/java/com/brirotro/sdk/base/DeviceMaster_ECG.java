/*
 * Runs a Bluetooth ECG patch from connection to streaming through a chain of commands, each
 * started from the previous one's callback. The chain reads RSSI, device attributes, firmware
 * version, serial number, self test, channel, hardware model, temperature calibration, flash count
 * and patch status, then closes the baseline where needed, syncs the clock, may start sampling and
 * marks the device ready. Most steps build a RealCommand with the CommandFactory and run it
 * through DeviceCommandHelper. On a fatal error a step calls disconnectQuietly and reports to the
 * connect listener, so the chain stops there. Incoming notification bytes go through
 * handleDataReceived to a per-model DataReceiveHandler, whose events return through the delegate
 * listener to update battery, lead and flash state, record cloud sensor events and notify the
 * app's listeners.
 */
package com.brirotro.sdk.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.SystemClock;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.DataListener;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.SampleDataReceiveListener;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.handler.DataReceiveHandler;
import com.brirotro.sdk.base.handler.VV310_VitalBleManager;
import com.brirotro.sdk.base.handler.VV330_VitalBleManager;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.command.base.BaseCheckPatchStatus;
import com.brirotro.sdk.command.vv330_1.WriteTimeZone;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.stream.posture.PostureCalibrationHelper;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.device.vv330.DataStreamConfig;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.vv330.helper.VitalHelper;
import com.brirotro.sdk.log.EventLogger;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.open.evnet.TimezoneSyncEvent;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.disk.SensorEventCache;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.MapUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class DeviceMaster_ECG extends DeviceMaster {

    private static final String TAG = "DeviceMaster_ECG";

    /**
     * Suffix for the per-device storage key; getKeyTemperatureCompensation prefixes it with the
     * device id.
     */
    public static final String key_temperature_compensation_pre = "key_temperature_compensation_pre";
    protected PatchStatusInfo patchStatusInfo;
    protected DataStreamConfig dataStreamConfig;
    protected CommandDispatcher mCommandDispatcher;
    protected CommandFactory mCommandFactory;
    protected DataReceiveHandler mDataReceiveHandler;
    /**
     * Last block count reported by the patch, written both by onFlashStatusChange and by the
     * flash-count read in checkPatchFlashStatus.
     */
    private long mSensorBlocks;
    /**
     * Latch set once the block count goes above 30 and cleared when it drops to 0, so a FlashClear
     * event is recorded only after a count that was above 30.
     */
    private boolean isFlashMore30Block;
    private boolean isPostureCalibrating;
    private PostureCalibrationHelper.CalibrationType postureCalibrationType;
    /**
     * SystemClock.elapsedRealtime of the last BatteryLow event, used to throttle that event to at
     * most one every ten seconds.
     */
    private long mBatteryLowEventTime = 0;
    /**
     * Holds -1.0f until inputSkipTempCalibration stores a value; in this class it is only stored
     * and returned.
     */
    private float mTempOffset = -1.0f;
    /**
     * Wall-clock time in milliseconds of the last onReceiveData call, compared by leadOffRunnable
     * to decide whether data stopped arriving.
     */
    private long receiveDataTime;
    /**
     * Passed to the data handler in ensureHandler; each callback first updates state kept here,
     * then forwards the same event to dataReceiveListener and deviceStatusListener when they are
     * set.
     */
    protected DataReceiveListener delegate = new DataReceiveListener() {
        @Override
        public void onBatteryChange(Device device, Map<String, Object> map) {
            // read rssi when battery change
            readRssi();
            // update battery info
            BatteryInfo parsedBatteryInfo = MapUtils.parserMapValue(map, "data", BatteryInfo.class, null);
            // The parser returns the null default when "data" holds no BatteryInfo, so the stored
            // battery state is then left alone but the listeners are still notified.
            if (parsedBatteryInfo != null) {
                updateBatteryInfo(parsedBatteryInfo);
            }
            // Reading the field into a local once means the null check and the call use the same
            // reference even if the field is reassigned in between.
            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onBatteryChange(device, map);
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onBatteryChange(device, map);
            }
        }

        @Override
        public void onDeviceInfoUpdate(Device device, Map<String, Object> map) {
            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onDeviceInfoUpdate(device, map);
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onDeviceInfoUpdate(device, map);
            }
        }

        @Override
        public void onFlashStatusChange(Device device, int i) {
            // Example: counts 45, then 12, then 0 set the latch at 45 and record one FlashClear at
            // 0; counts 20, then 0 record nothing.
            mSensorBlocks = i;
            if (i > 30) {
                isFlashMore30Block = true;
            }
            if (i == 0 && isFlashMore30Block) {
                isFlashMore30Block = false;
                CloudEvent cloudEvent = new CloudEvent();
                cloudEvent.setSubtype("FlashClear");
                cloudEvent.setType("sensorEvent");
                cloudEvent.setSensorId(mDevice.getName());
                cloudEvent.setManual(1);
                cloudEvent.setTimezone(); // 要设置本地时区
                cloudEvent.setTimezoneName();
                // The subject id comes from the client builder's extras and is cast to String, so
                // a non-String value there would throw here.
                String subjectId = (String) VitalClient.getInstance().getBuilder().getExtra("subjectId");
                cloudEvent.setSubjectId(subjectId);
                long currentTimeMillis = System.currentTimeMillis();
                cloudEvent.setRecordTime(currentTimeMillis);
                // The event is both saved to the database and cached under the sensor name.
                DatabaseManager.postCloudEventSave(cloudEvent);
                SensorEventCache.put(mDevice.getName(), cloudEvent);
            }
            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onFlashStatusChange(device, i);
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onFlashStatusChange(device, i);
            }
        }

        @Override
        public void onFlashUploadFinish(Device device) {
            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onFlashUploadFinish(device);
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onFlashUploadFinish(device);
            }
        }

        @Override
        public void onLeadStatusChange(Device device, boolean leadOn) {
            //记录设备当前的leadOn状态
            updateDeviceInfo("patchLeadStatus", leadOn);
            EventLogger.logEvent(mDevice, "leadStatus", leadOn);
            // Lead on cancels any pending lead-off check and sends an ACK with signal 0; lead off
            // arms a single delayed check instead of acting at once.
            if (leadOn) {
                mMainHandler.removeCallbacks(leadOffRunnable);
                sendDataAck(0);
            } else {
                /*100s 后检查数据接收状态*/
                checkLeadOff(100 * 1000);
            }

            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onLeadStatusChange(device, leadOn);
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onLeadStatusChange(device, leadOn);
            }
        }

        @Override
        public void onReceiveData(Device device, Map<String, Object> map) {
            // Every data frame refreshes this timestamp, which pushes back the LeadOff event while
            // data keeps flowing.
            receiveDataTime = System.currentTimeMillis();
            DataListener DataReceiveListener = dataReceiveListener;
            if (DataReceiveListener != null) {
                DataReceiveListener.onReceiveData(device, map);
            }
            SampleDataReceiveListener sampleReceiver = sampleDataReceiveListener;
            // The instanceof test also rejects a missing or null "data" entry, so only SampleData
            // payloads reach the sample listener.
            if (sampleReceiver != null && map.get("data") instanceof SampleData) {
                SampleData sampleData = (SampleData) map.get("data");
                sampleReceiver.onReceiveSampleData(device, sampleData.isFlash(), sampleData);
            }
        }

        // Records a LeadOff cloud event only when the patch still reports lead off and no data has
        // arrived for 100 seconds; otherwise it reschedules itself for the time remaining.
        private Runnable leadOffRunnable = new Runnable() {
            @Override
            public void run() {
                // The patchLeadStatus extra is written by onLeadStatusChange and
                // updateDeviceInfoSet; if the lead came back on meanwhile, the runnable does
                // nothing.
                if (!(boolean) (mDevice.getExtraInfo("patchLeadStatus"))) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (receiveDataTime + 100 * 1000 <= currentTimeMillis) {
                        CloudEvent cloudEvent = new CloudEvent();
                        cloudEvent.setSubtype("LeadOff");
                        cloudEvent.setType("sensorEvent");
                        cloudEvent.setSensorId(mDevice.getName());
                        String subjectId = (String) VitalClient.getInstance().getBuilder().getExtra("subjectId");
                        cloudEvent.setSubjectId(subjectId);
                        cloudEvent.setRecordTime(System.currentTimeMillis());
                        cloudEvent.setManual(1);
                        cloudEvent.setTimezone(); // 要设置本地时区
                        cloudEvent.setTimezoneName();
                        DatabaseManager.postCloudEventSave(cloudEvent);
                        SensorEventCache.put(mDevice.getName(), cloudEvent);
                    } else {
                        // Example: last data at 1,000,000 ms and the runnable firing at 1,060,000
                        // ms gives a new delay of 1,100,000 − 1,060,000 = 40,000 ms.
                        long delayTime = receiveDataTime + 100 * 1000 - currentTimeMillis;
                        checkLeadOff(delayTime);
                    }
                }
            }
        };

        // Removing before posting keeps at most one lead-off check pending on the main handler.
        private void checkLeadOff(long delayTime) {
            mMainHandler.removeCallbacks(leadOffRunnable);
            mMainHandler.postDelayed(leadOffRunnable, delayTime);
        }
    };
    /**
     * Most recent battery state, set by updateBatteryInfo and exposed through
     * getCurrentBatteryInfo.
     */
    protected BatteryInfo currentBatteryInfo;
    /**
     * Null until checkPatchStatus sets it, so the private closeBaseline overload and
     * doSampleOperations must run only after that point.
     */
    private Boolean baselineOpen;

    /**
     * 关闭基线
     *
     * @param callback
     */
    protected void closeBaseline(final Callback callback) {
        // Sends command type 2003 with a three-second timeout and forwards both outcomes to the
        // caller's callback, which therefore must not be null.
        CommandRequest req = new CommandRequest.Builder()
                .setType(2003)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = mCommandFactory.createCommand(mDevice, req, new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                callback.onComplete(map);
            }

            @Override
            public void onError(int i, String s) {
                callback.onError(i, s);
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(realCommand);
    }

    @Override
    public void disableNotification(Callback callback) {
        disableNotification(callback, true);
    }

    @Override
    public void enableNotification(NotifyRequest.NotifyChangeListener listener) {
        enableNotification(listener, true);
    }

    @Override
    public void readRemoteRssi(Callback callback) {
        readRemoteRssi(callback, true);
    }

    /**
     * Every branch ends in setPatchClock, so the connection chain continues even when closing
     * fails; on failure baselineOpen stays true and doSampleOperations later passes that to
     * initDataChain.
     */
    private void closeBaseline(PatchStatusInfo patchStatusInfo, BluetoothConnectListener listener, BleConnectOptions options) {
        if (DeviceInfoUtils.isVV310(mDevice)) {//vv310没有基线功能
            setPatchClock(patchStatusInfo, listener, options);
        } else if (baselineOpen && DeviceInfoUtils.isVV330(mDevice)) {
            closeBaseline(new Callback() {
                @Override
                public void onComplete(Map<String, Object> map) {
                    baselineOpen = false;
                    setPatchClock(patchStatusInfo, listener, options);
                }

                @Override
                public void onError(int i, String s) {
                    baselineOpen = true;
                    setPatchClock(patchStatusInfo, listener, options);
                }
            });
        } else {
            setPatchClock(patchStatusInfo, listener, options);
        }
    }

    @Override
    public void disableNotification(Callback callback, boolean log) {
        // The no-flag overloads above pass true for logging; these pass the fixed service and
        // read-characteristic UUIDs from UuidInfo.
        disableNotification(callback, UuidInfo.UUID_SERVICE, UuidInfo.UUID_CHARACTER_READ, log);
    }

    @Override
    public void enableNotification(NotifyRequest.NotifyChangeListener listener, boolean log) {
        enableNotification(listener, UuidInfo.UUID_SERVICE, UuidInfo.UUID_CHARACTER_READ, log);
    }

    @Override
    public void readRemoteRssi(final Callback callback, final boolean logEnable) {
        mBleManager.readRemoteRssi(mDevice.getId(), new ReadRemoteRssi.ReadRssiListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(int rssi, int status) {
                if (logEnable) {
                    LogUtils.i(LogCommon.getPrefix(mDevice, DeviceMaster_ECG.this) + ", readRemoteRssi onComplete(rssi = " + rssi + ", status = " + status + ")");
                }
                Map<String, Object> backMap = new HashMap<>();
                backMap.put("rssi", rssi);
                callback.onComplete(backMap);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (logEnable) {
                    LogUtils.w(LogCommon.getPrefix(mDevice, DeviceMaster_ECG.this) + ", readRemoteRssi onError(code = " + errorCode + ", msg = " + errorMsg + ")");
                }
                callback.onError(errorCode, errorMsg);
            }
        }, logEnable);
    }


    /**
     * The dispatcher and factory are created here, while the data handler is created lazily by
     * ensureHandler during connection.
     */
    public DeviceMaster_ECG(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
        mCommandDispatcher = new CommandDispatcher();
        mCommandFactory = new CommandFactory();
    }

    /**
     * Starts sampling only when the patch is not sampling and the client builder enables auto
     * start; a failure to start is logged and the chain still moves on to doSampleOperations.
     */
    private void autoSamplingIfNeed(final PatchStatusInfo patchStatusInfo, final BluetoothConnectListener listener, final BleConnectOptions options) {
        final boolean autoSampling = VitalClient.getInstance().getBuilder().isAutoStartSampling();
        if (!patchStatusInfo.isSampling() && autoSampling) {
            CommandRequest request = new CommandRequest.Builder()
                    .setType(1009)
                    .setTimeout(3000)
                    .build();
            DeviceCommandHelper.getInstance().internalExecute(mDevice, request, new DefaultCallback() {
                @Override
                public void onComplete(Map<String, Object> backValue) {
                    doSampleOperations(patchStatusInfo, listener, options);
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_ECG.this) + ", startSampling code = " + code + ", msg = " + msg);
                    doSampleOperations(patchStatusInfo, listener, options);
                }
            });
        } else {
            doSampleOperations(patchStatusInfo, listener, options);
        }
    }

    /**
     * 请求高连接优先级，完成后发送数据 ACK；旧固件直接发送 ACK
     */
    private void doConnectionPriorityRequest(BluetoothConnectListener listener, BleConnectOptions options) {
        // Firmware older than 2.2.0.0047 skips the priority request; on newer firmware the ACK is
        // sent whether the request succeeds or fails.
        if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(mDevice), "2.2.0.0047") < 0) {
            sendDataAck(1);
            return;
        }
        requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, new Callback() {
            @Override
            public void onComplete(Map<String, Object> backValue) {
                sendDataAck(1);
            }

            @Override
            public void onError(int code, String msg) {
                sendDataAck(1);
            }
        }, true);
    }

    /**
     * On the VV330_1 and VV330_2 path this runs twice, once from readPatchVersion and again after
     * the MTU reply, but ensureHandler keeps one handler instance and only its state is reset
     * again.
     */
    private void doPrepareForDataReceiver(BluetoothConnectListener listener, BleConnectOptions options) {
        //注册数据变化监听
        mBleManager.registDataListener(mDevice.getId(), this);
        ensureHandler();
        if (mDataReceiveHandler != null) {
            mDataReceiveHandler.resetState();
        }
    }

    /**
     * Dereferences the handler without a null check, so it must be called after ensureHandler, as
     * readSN does after doPrepareForDataReceiver.
     */
    public void initCipher(String key, String cipherKey) {
        mDataReceiveHandler.initCipher(key, cipherKey);
    }

    public void inputSkipTempCalibration(float temp) {
        mTempOffset = temp;
    }

    public float getSkipTempCalibration() {
        return mTempOffset;
    }

    /**
     * Example: device id "AA:BB" gives the key "AA:BB_key_temperature_compensation_pre", so each
     * device keeps its own stored value.
     */
    private String getKeyTemperatureCompensation() {
        return mDevice.getId() + "_" + key_temperature_compensation_pre;
    }

    public float getTemperatureCompensation() {
        // Returns 0f when nothing has been stored for this device.
        return VivaLINKMMKV.defaultMMKV().getFloat(getKeyTemperatureCompensation(), 0f);
    }


    public void setTemperatureCompensation(float temperatureCompensation) {
        VivaLINKMMKV.defaultMMKV().putFloat(getKeyTemperatureCompensation(), temperatureCompensation);
    }

    /**
     * Strips a known name prefix: "ECGRec_A1B2" gives "A1B2" (7 characters removed),
     * "Vitalscout_X9" gives "X9" (11 removed); any other or empty name gives "".
     */
    private String getSnFromDeviceName(Device device) {
        String sn = "";
        String deviceName = device.getName();
        if (StringUtils.isEmpty(deviceName)) {
            return sn;
        }
        if (deviceName.startsWith("Vitalscout_")) {
            sn = deviceName.substring(11);
        } else if (deviceName.startsWith("ECGRec_")) {
            sn = deviceName.substring(7);
        }
        return sn;
    }

    /**
     * Drops events for other devices or without a characteristic, UUID or payload, which
     * guarantees handleDataReceived a non-empty byte array for its first-byte check.
     */
    private void handleCharacteristicChangeEvent(CharacteristicChangedEvent event) {
        if (null == event.device || event.device.getAddress().isEmpty()) {
            return;
        }
        if (!event.device.getAddress().equals(mDevice.getId())) {
            return;
        }
        if (null == event.characteristic
                || null == event.characteristic.getUuid()
                || null == event.data
                || event.data.length == 0) {
            return;
        }
        handleDataReceived(mDevice, event.characteristic, event.data);
    }

    /**
     * 同步当前的时区时差
     * 1. 仅支持fw version >= 3.0.0.0017
     * 2. 先获取当前的时区时差
     * 3. do sync if needed
     * 4. restart the sensor to active the config
     */
    private void postTimeZoneSyncTask() {
        // Product type 0 skips the sync entirely; readHardwareModelInformation stores 0 when the
        // model read is unsupported.
        int productType = mDevice.getProductType();
        if (productType == 0) {
            return;
        }
        final String fwVer = DeviceInfoUtils.getFwVersion(mDevice);
        if (VersionUtils.compareVersion(fwVer, "3.0.0.0017") < 0) {
            return;
        }
        readPatchTimeZone(new Callback() {

            @Override
            public void onComplete(Map<String, Object> map) {
                Calendar cal = Calendar.getInstance();
                // Local offset in milliseconds including daylight saving; example: UTC+8 without
                // DST gives 28,800,000 ms, so 28,800 s, then 8 h in the older branch.
                int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
                int offsetInSeconds = offset / 1000;
                final int timeZoneValue;
                final Callback callback;
                // Firmware from 3.0.0.0017 up to but not including 3.0.0.0021 exchanges whole
                // hours; integer division truncates, so UTC+5:30 (19,800 s) compares and writes as
                // 5.
                if (VersionUtils.compareVersion(fwVer, "3.0.0.0021") < 0) {
                    // 单位为小时
                    int patchTimeZone = MapUtils.parserMapValue(map, "timeZone", Integer.class, 8);
                    int offsetInHours = offsetInSeconds / 60 / 60;
                    if (patchTimeZone == offsetInHours) {
                        return;
                    }
                    LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", patch timeZone = " + patchTimeZone + ", mobile timeZone = " + offsetInHours);
                    // 旧固件按小时写入
                    timeZoneValue = offsetInHours;
                    callback = new Callback() {
                        @Override
                        public void onComplete(Map<String, Object> map) {
                            LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", time zone sync finish, sensor will restart now");
                        }
                    };
                } else {
                    // 单位为秒
                    // 含义：传感器的 GMT 时间偏移量（相对于 UTC0）
                    int patchTimeZoneOffset = MapUtils.parserMapValue(map, "timeZoneOffset", Integer.class, 28800);
                    // Newer firmware compares exact seconds; the defaults 8 and 28800 used when
                    // the reply lacks the field are the same offset in the two units, and an equal
                    // value returns without writing.
                    if (patchTimeZoneOffset == offsetInSeconds) {
                        return;
                    }
                    LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", patch timeZone offset = " + patchTimeZoneOffset + ", mobile timeZone offset = " + offsetInSeconds);
                    timeZoneValue = offsetInSeconds;
                    callback = new Callback() {
                        @Override
                        public void onComplete(Map<String, Object> map) {
                            LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", time zone sync finish, sensor will restart now");
                        }
                    };
                }
                // Both branches only differ in the unit of timeZoneValue; the callbacks just log
                // after the write succeeds.
                writePatchTimeZone(timeZoneValue, callback);
            }
        });
    }

    /**
     * 读取加速度芯片温度校准值，并保存到设备信息中
     *
     * @param listener
     */
    private void readAccChipTemperatureCalibration(BluetoothConnectListener listener, BleConnectOptions options) {
        // Stores the command 1023 reply's "calibration" value (default 0) as the
        // accChipTempCalibration extra before the flash-count check.
        CommandRequest request = new CommandRequest.Builder().
                setType(1023).
                setTimeout(3000).build();
        RealCommand command = mCommandFactory.createCommand(mDevice, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                int productType = MapUtils.parserMapValue(map, "calibration", Integer.class, 0);
                mDevice.putExtraInfo("accChipTempCalibration", productType);
                checkPatchFlashStatus(listener, options);
            }

            @Override
            public void onError(int i, String s) {
                // Error codes 4024 and 4026 are not fatal here: the extra is set to 0 and the
                // chain continues; any other error tears down and reports.
                if (i == 4024 || i == 4026) {
                    mDevice.putExtraInfo("accChipTempCalibration", 0);
                    checkPatchFlashStatus(listener, options);
                    return;
                }
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(command);
    }

    private void readHardwareModelInformation(BluetoothConnectListener listener, BleConnectOptions options) {
        // Stores productType from the command 2030 reply, replacing the 0 that readDeviceInfo put
        // into the extras; 4024 and 4026 again fall back to 0 and continue.
        CommandRequest request = new CommandRequest.Builder().
                setType(2030).
                setTimeout(3000).build();
        RealCommand command = mCommandFactory.createCommand(mDevice, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                int productType = MapUtils.parserMapValue(map, "productType", Integer.class, 0);
                mDevice.putExtraInfo("productType", productType);
                readAccChipTemperatureCalibration(listener, options);
            }

            @Override
            public void onError(int i, String s) {
                if (i == 4024 || i == 4026) {
                    mDevice.putExtraInfo("productType", 0);
                    readAccChipTemperatureCalibration(listener, options);
                    return;
                }
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(command);
    }

    private void readPatchTimeZone(final Callback callback) {
        // Used only after the device is ready; any failure of the read tears the master down, and
        // the caller's callback sees only successful replies.
        CommandRequest request = new CommandRequest.Builder()
                .setType(2034)
                .setTimeout(3000)
                .build();
        RealCommand command = mCommandFactory.createCommand(mDevice, request, new Callback() {
            @Override
            public void onError(int i, String s) {
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                callback.onComplete(map);
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(command);
    }

    private void readUserChannelNumber(BluetoothConnectListener listener, BleConnectOptions options) {
        // On 4024 or 4026 the chain continues without storing a channelNumber extra, so readers of
        // that extra must allow it to be missing.
        CommandRequest request = new CommandRequest.Builder().
                setType(1021).
                setTimeout(3000).build();
        RealCommand command = mCommandFactory.createCommand(mDevice, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                String channelNumber = MapUtils.parserMapValue(map, "channelNumber", String.class, null);
                mDevice.putExtraInfo("channelNumber", channelNumber);
                readHardwareModelInformation(listener, options);
            }

            @Override
            public void onError(int i, String s) {
                if (i == 4024 || i == 4026) {
                    readHardwareModelInformation(listener, options);
                    return;
                }
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(command);
    }

    private void writePatchTimeZone(int offset, final Callback callback) {
        // Posts TimezoneSyncEvent start, error and success on the event bus; the success event
        // follows the caller's callback, and a failed write tears the master down.
        CommandRequest request = new CommandRequest.Builder()
                .setType(2035)
                .addParam(WriteTimeZone.Key_timeZone, offset)
                .setTimeout(3000)
                .build();
        RealCommand command = mCommandFactory.createCommand(mDevice, request, new Callback() {
            @Override
            public void onStart() {
                EventBusHelper.getDefault().post(TimezoneSyncEvent.onStart(mDevice));
            }

            @Override
            public void onError(int i, String s) {
                EventBusHelper.getDefault().post(TimezoneSyncEvent.onError(mDevice, i, s));
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                callback.onComplete(map);
                EventBusHelper.getDefault().post(TimezoneSyncEvent.onSuccess(mDevice));
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(command);
    }


    /**
     * A failed flash-count read is not fatal: both outcomes continue to checkPatchStatus.
     */
    protected void checkPatchFlashStatus(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest req = new CommandRequest.Builder()
                .setType(1001)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = mCommandFactory.createCommand(mDevice, req, new Callback() {
            @Override
            public void onError(int i, String s) {
                checkPatchStatus(listener, options);
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                try {
                    // If "number" is missing the parser gives null and unboxing it throws; the
                    // catch logs that and the chain still proceeds.
                    Long flashNumber = MapUtils.parserMapValue(map, "number", Long.class, null);
                    mSensorBlocks = flashNumber;
                    if (mDataReceiveHandler instanceof VV330_VitalBleManager) {
                        ((VV330_VitalBleManager) mDataReceiveHandler).setPreFlashNum(flashNumber.intValue());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_ECG.this) + ", e = " + e.getMessage());
                }
                checkPatchStatus(listener, options);
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(realCommand);
    }

    protected void checkPatchStatus(final BluetoothConnectListener listener, final BleConnectOptions options) {
        // Runs through VitalHelper rather than the command factory; a failure here is fatal, since
        // later steps need patchStatusInfo.
        CommandRequest req = new CommandRequest.Builder()
                .setType(1017)
                .setTimeout(3000)
                .build();
        VitalHelper.handleRequest(mDevice, req, new Callback() {
            @Override
            public void onComplete(Map<String, Object> backValue) {
                // The reply's PatchStatusInfo seeds a fresh DataStreamConfig with the patch's
                // real-time and flash channel settings before the battery and device extras are
                // updated.
                patchStatusInfo = (PatchStatusInfo) backValue.get("data");
                dataStreamConfig = new DataStreamConfig(DeviceMaster_ECG.this, mDevice);
                dataStreamConfig.setRTSDataSend(patchStatusInfo.RTSDataSend);
                dataStreamConfig.setRTSDataSaveToFlash(patchStatusInfo.RTSDataSaveToFlash);
                dataStreamConfig.setRTSChannelEnable(patchStatusInfo.RTSChannelEnable);
                dataStreamConfig.setFlashChannelEnable(patchStatusInfo.flashChannelEnable);
                updateBatteryInfo(patchStatusInfo.batteryInfo);
                updateDeviceInfoSet(patchStatusInfo);
                Boolean backNormalSignalOpen = patchStatusInfo.baseLineAlgoOpen;
                // A missing baseline flag counts as open, so closeBaseline will try to close it on
                // VV330 devices.
                baselineOpen = backNormalSignalOpen == null || backNormalSignalOpen;
                closeBaseline(patchStatusInfo, listener, options);
                mDevice.putExtraInfo("samplingMultiple", patchStatusInfo.samplingMultiple);
                mDevice.putExtraInfo("ecgSamplingFrequency", patchStatusInfo.ecgSampleFrequency);
                mDevice.putExtraInfo("accSamplingFrequency", patchStatusInfo.accSampleFrequency);
            }

            @Override
            public void onError(int i, String s) {
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        if (dataStreamConfig != null) {
            dataStreamConfig.destroy();
            dataStreamConfig = null;
        }
        mCommandDispatcher.destroy();
        if (null != mDataReceiveHandler) {
            mDataReceiveHandler.onDestroy();
            mDataReceiveHandler = null;
        }
    }

    @Override
    public void disconnectQuietly() {
        destroy();
    }

    protected void doMtuRequest(final BluetoothConnectListener listener, final BleConnectOptions options) {
        // Asks for an MTU of 517; error code 3209 falls back to the default MTU and continues, any
        // other error is fatal.
        requestMtu(517, new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                doPrepareForDataReceiver(listener, options);
                enableNotify(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                // compatibility patch, in case the BLE devices does not support requestMtu
                if (code == 3209) {
                    LogUtils.w("not support requestMtu request, mtu set to 23");
                    doPrepareForDataReceiver(listener, options);
                    enableNotify(listener, options);
                } else {
                    disconnectQuietly();
                    if (listener != null) {
                        listener.onError(mDevice, code, msg);
                    }
                }
            }
        }, false);
    }

    protected void doSampleOperations(PatchStatusInfo patchStatusInfo, final BluetoothConnectListener listener, final BleConnectOptions options) {
        // Uses the field patchStatusInfo and baselineOpen set by checkPatchStatus and
        // closeBaseline; VV330_2 turns off the handler's algorithm and automatic ACKs.
        mDataReceiveHandler.initDataChain(mDevice, baselineOpen);
        mDataReceiveHandler.setSamplingFrequencyMultiple(this.patchStatusInfo.samplingMultiple);
        if (DeviceInfoUtils.isVV330_2(mDevice)) {
            mDataReceiveHandler.setUseAlgorithm(false);
            setAutoAck(false);
        }
        // After 100 ms the device is marked ready, which also starts the time zone sync; 1000 ms
        // later the connection priority request runs and then the first ACK is sent.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readyDevice(listener);
                mDataReceiveHandler.onDeviceReady();
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doConnectionPriorityRequest(listener, options);
                    }
                }, 1000);
            }
        }, 100);
    }

    protected void enableNotify(final BluetoothConnectListener listener, final BleConnectOptions options) {
        // The listener hears onEnableNotify before the serial number read starts; a notification
        // failure is fatal.
        enableNotification(new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onComplete(boolean backChange) {
                if (listener != null) {
                    listener.onEnableNotify(mDevice);
                }
                LogUtils.i("BluetoothConnectListener#onEnableNotify()");
                readSN(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, code, msg);
                }
            }
        });
    }

    protected void ensureHandler() {
        // Creates the handler only once per connection, choosing the VV310 variant or otherwise
        // the VV330 one, with the delegate as its event sink.
        if (null == mDataReceiveHandler) {
            DeviceInfoUtils.initVVDeviceSN(mDevice);
            mDataReceiveHandler = DeviceInfoUtils.isVV310(mDevice) ?
                    new VV310_VitalBleManager(this, mDevice, delegate) :
                    new VV330_VitalBleManager(this, mDevice, delegate);
        }
    }


    @Override
    public void execute(RealCommand command) {
        mCommandDispatcher.dispatch(command);
    }

    @Override
    public Map<String, Object> getCurrentBatteryInfo() {
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("batteryInfo", currentBatteryInfo);
        return retMap;
    }

    public DataReceiveHandler getDataReceiveHandler() {
        return mDataReceiveHandler;
    }

    public DataStreamConfig getDataStreamConfig() {
        return dataStreamConfig;
    }

    public DataStreamMode getDataStreamMode() {
        // Reports None while no stream config exists, that is before checkPatchStatus or after
        // destroy.
        return dataStreamConfig == null ? DataStreamMode.None : dataStreamConfig.getDataStreamMode();
    }

    public PatchStatusInfo getPatchStatusInfo() {
        return patchStatusInfo;
    }

    public PostureCalibrationHelper.CalibrationType getPostureCalibrationType() {
        return postureCalibrationType;
    }

    public long getSensorBlocks() {
        return mSensorBlocks;
    }

    @Override
    protected void handleDataReceived(Device device, BluetoothGattCharacteristic gattCharacteristic, byte[] byteResults) {
        // 处理error frame
        int errcode = byteResults[0] & 0xFF;
        if (errcode == 0xFE) {
            LogUtils.w(LogCommon.getPrefix(mDevice) + ", error frame = " + ByteUtils.byteToString(byteResults));
            return;
        }
        if (null != mDataReceiveHandler) {
            mDataReceiveHandler.handleDataReceived(this, mCommandDispatcher.getCurrentCommand(), byteResults);
        }
    }

    public boolean isAutoAck() {
        // Defaults to true when no handler exists yet.
        if (mDataReceiveHandler != null) {
            return mDataReceiveHandler.isAutoAck();
        }
        return true;
    }

    public boolean isPostureCalibrating() {
        return isPostureCalibrating;
    }

    @Subscribe
    public void onDataModeChange(DataStreamConfig.DataModeChangeEvent event) {
        // sendDataAck refuses to send in None mode, so an ACK is re-sent here once the stream
        // leaves None.
        if (!event.device.equals(mDevice)) {
            return;
        }
        // 从 None 模式切换出来时重新发送 ACK
        if (event.preMode == DataStreamMode.None) {
            sendDataAck(1);
        }
    }

    /**
     * 人员信息初始化后，同步到数据处理器
     *
     * @param event
     */
    @Override
    @Subscribe
    public void onInitProfileEvent(DeviceMaster.PersonInitEvent event) {
        // The base class handles the event first, then the profile is passed to the data handler
        // only for this device.
        super.onInitProfileEvent(event);
        if (!mDevice.equals(event.device)) {
            return;
        }
        if (mDataReceiveHandler != null) {
            mDataReceiveHandler.initProfile(profile);
        }
    }

    /**
     * auto update patchStatusInfo when a patch status event is posted
     *
     * @param event
     */
    @Subscribe
    public void onPatchStatusInfo(BaseCheckPatchStatus.PatchStatusEvent event) {
        if (mDevice.equals(Objects.requireNonNull(event.device))) {
            patchStatusInfo = event.info;
            updateDeviceInfoSet(patchStatusInfo);
        }
    }

    @Override
    protected void readDeviceInfo(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest req = new CommandRequest.Builder()
                .setType(1018)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = mCommandFactory.createCommand(mDevice, req, new Callback() {
            @Override
            public void onError(int i, String s) {
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }

            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // The derived values go into a LinkedHashMap so they are added to the device
                // extras in a fixed order.
                Map<String, Object> info = new HashMap<>(map);
                DeviceModel model = DeviceInfoUtils.getModelFromVivalinkEcgDeviceInfo(info);
                mDevice.setModel(model);
                Map<String, Object> backMap = new LinkedHashMap<>();
                backMap.put("model", model);
                backMap.put("productType", 0);//默认给0
                backMap.put("ecgSamplingFrequency", DeviceInfoUtils.getEcgSFFromDeviceAttributeTable(info));
                backMap.put("magnification", DeviceInfoUtils.getMagnification(info));
                backMap.put("encryption", DeviceInfoUtils.isEncryption(info));
                backMap.put("manufacturer", DeviceInfoUtils.getManufacturer(info));
                backMap.put("hasHR", DeviceInfoUtils.hasHR(info));
                // VV330_1 devices get no accSamplingFrequency extra.
                if (!DeviceInfoUtils.isVV330_1(model)) {
                    backMap.put("accSamplingFrequency", DeviceInfoUtils.getAccSFFromDeviceAttributeTable(info));
                }
                backMap.put("accSamplingAccuracy", DeviceInfoUtils.getAccSamplingAccuracy(info));
                mDevice.putExtras(backMap);
                readPatchVersion(listener, options);
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(realCommand);
    }

    /**
     * Saves firmware and hardware versions and the SN taken from the name, then prepares the data
     * handler before notifications are turned on.
     */
    protected void readPatchVersion(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest req = new CommandRequest.Builder()
                .setType(1016)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = mCommandFactory.createCommand(mDevice, req, new Callback() {
            @Override
            public void onError(int i, String s) {
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                final String backFwVersion = (String) map.get("fwVersion");
                final String backHwVersion = (String) map.get("hwVersion");
                DeviceInfoUtils.setFwVersion(mDevice, backFwVersion);
                DeviceInfoUtils.setHwVersion(mDevice, backHwVersion);
                mDevice.putExtraInfo("sn", getSnFromDeviceName(mDevice));
                // Firmware strictly between 1.0.9.0001 and 1.0.9.0016 overrides the model to VVBP:
                // 1.0.9.0010 matches, while 1.0.9.0001 and 1.0.9.0016 do not.
                if (!StringUtils.isEmpty(backFwVersion) &&
                        (VersionUtils.compareVersion(backFwVersion, "1.0.9.0016") < 0 && VersionUtils.compareVersion(backFwVersion, "1.0.9.0001") > 0)) {
                    mDevice.setModel(DeviceModel.VVBP);
                }
                doPrepareForDataReceiver(listener, options);
                DeviceModel deviceModel = mDevice.getModel();
                // Only VV330_1 and VV330_2 request a larger MTU before enabling notifications.
                if (deviceModel == DeviceModel.VV330_1 || deviceModel == DeviceModel.VV330_2) {
                    doMtuRequest(listener, options);
                } else {
                    enableNotify(listener, options);
                }
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(realCommand);
    }

    @Override
    protected void readRssi(final BluetoothConnectListener listener, final BleConnectOptions options) {
        readRemoteRssi(new Callback() {
            @Override
            public void onComplete(Map<String, Object> backValue) {
                if (null != backValue.get("rssi")
                        && backValue.get("rssi") instanceof Integer) {
                    Integer rssi = (Integer) backValue.get("rssi");
                    mDevice.setRssi(rssi);
                }
                readDeviceInfo(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                readDeviceInfo(listener, options);
            }
        });
    }

    protected void readSN(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest req = new CommandRequest.Builder()
                .setType(1015)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = mCommandFactory.createCommand(mDevice, req, new Callback() {
            @Override
            public void onError(int i, String s) {
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // An empty SN neither continues to selfTest nor calls the listener; otherwise the
                // cipher is set up from the SN and hardware version.
                String backSN = (String) map.get("sn");
                if (!StringUtils.isEmpty(backSN)) {
                    mDevice.setSn(backSN);
                    initCipher(mDevice.getSn(), DeviceInfoUtils.getHwVersion(mDevice));
                    selfTest(listener, options);
                }

            }
        });
        DeviceCommandHelper.getInstance().internalExecute(realCommand);
    }

    @Override
    protected void readyDevice(BluetoothConnectListener listener) {
        super.readyDevice(listener);
        postTimeZoneSyncTask();
    }

    protected void selfTest(final BluetoothConnectListener listener, final BleConnectOptions options) {
        // Self test success continues to the channel number read; any error is fatal.
        CommandRequest req = new CommandRequest.Builder()
                .setType(1005)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = mCommandFactory.createCommand(mDevice, req, new Callback() {
            @Override
            public void onError(int i, String s) {
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, i, s);
                }
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                readUserChannelNumber(listener, options);
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(realCommand);
    }

    protected void sendDataAck(Integer resendSignal) {
        // VV310 and VV330_2 never send an ACK, and no ACK is sent while the stream mode is None.
        if (DeviceInfoUtils.isVV310(mDevice) || DeviceInfoUtils.isVV330_2(mDevice)) {
            return; //VV310 / VV330_2 不发送 ACK
        }
        if (dataStreamConfig != null && dataStreamConfig.getDataStreamMode() == DataStreamMode.None) {
            LogUtils.d("DeviceMaster_ECG", LogCommon.getPrefix(mDevice, this) + "， None mode, do not sendDataAck");
            return;
        }
        AbsProtocol.getFinishState(mDevice);
        // 发送ack,开启通知
        int tempSignal = 0;
        // Firmware at or below 1.4.0.0006 always gets signal 0; newer firmware gets the given
        // signal, or 1 when it is null, so sendDataAck(0) on 1.5 firmware sends 0.
        if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(mDevice), "1.4.0.0006") > 0) {
            tempSignal = resendSignal == null ? 1 : resendSignal;
        }

        if (mDataReceiveHandler != null) {
            mDataReceiveHandler.startAckRunnable(tempSignal, 3000L, 0L);
        }
    }

    public void setAutoAck(boolean autoAck) {
        // Does nothing before the handler exists, so the flag must be set after ensureHandler, as
        // doSampleOperations does.
        if (mDataReceiveHandler != null) {
            mDataReceiveHandler.setAutoAck(autoAck);
        }
    }

    /**
     * Sets the data stream mode of the connected device.
     * <p>
     * If the device is not connected, it will call {@link Callback#onError(int, String)} with
     * error code 3210 and message "is your device not connected?"
     *
     * @param mode
     * @param callback
     */
    public void setDataStreamMode(DataStreamMode mode, Callback callback) {
        // The stream config exists only between checkPatchStatus and destroy, which is why a null
        // config is reported as not connected.
        if (null == dataStreamConfig) {
            callback.onError(3210, "is your device not connected?");
            return;
        }
        dataStreamConfig.setDataStreamMode(mode, callback);
    }

    protected void setPatchClock(PatchStatusInfo patchStatusInfo, final BluetoothConnectListener listener, final BleConnectOptions options) {
        // The phone's current time is captured once and used both as the value written and as the
        // fallback patchClock.
        final long currentTimeMillis = System.currentTimeMillis();
        BatteryInfo.ChargeStatus chargeStatus = patchStatusInfo.getBatteryInfo().getStatus();
        ClockSyncFactor factor = (new ClockSyncFactor())
                .setUserForceSync(VitalClient.getInstance().getBuilder().isAllowForceClockSyncOnceConnected())
                .setLeadOn(patchStatusInfo.isLeadOn())
                .setSampling(patchStatusInfo.isSampling())
                .setInCharging(!chargeStatus.equals(BatteryInfo.ChargeStatus.NOT_INCHARGING));
        LogUtils.i(TAG, LogCommon.getPrefix(mDevice, this) + ", ConnectProcess: Factor = " + GSON.toJson(factor));
        // When no sync is needed the phone time is taken as the patch clock and the chain moves on
        // without sending a command.
        if (!factor.isNeedSyncClock()) {
            patchClock = currentTimeMillis;
            autoSamplingIfNeed(patchStatusInfo, listener, options);
            return;
        }
        CommandRequest req = new CommandRequest.Builder()
                .setType(1006)
                .addParam("time", currentTimeMillis)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = mCommandFactory.createCommand(mDevice, req, new Callback() {
            @Override
            public void onError(int i, String s) {
                boolean ignore = false;
                // Error 4017 is always ignored, and 4028 only when firmware is above 2.0.0.0014;
                // ignored errors behave like a skipped sync.
                if (i == 4017) {
                    ignore = true;
                } else if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(mDevice), "2.0.0.0014") > 0
                        && i == 4028) {
                    ignore = true;
                }
                if (ignore) {
                    patchClock = currentTimeMillis;
                    autoSamplingIfNeed(patchStatusInfo, listener, options);
                } else {
                    disconnectQuietly();
                    if (listener != null) {
                        listener.onError(mDevice, i, s);
                    }
                }
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // The patch clock comes from the reply's "time" field, or the phone time captured
                // above when the field is missing.
                patchClock = MapUtils.parserMapValue(map, "time", Long.class, currentTimeMillis);
                autoSamplingIfNeed(patchStatusInfo, listener, options);
            }
        });
        DeviceCommandHelper.getInstance().internalExecute(realCommand);
    }

    public void setPreFlashNum(Long number) {
        // Only the VV330 handler keeps a previous flash number; for other handlers or a null
        // number this does nothing.
        if (mDataReceiveHandler instanceof VV330_VitalBleManager) {
            if (number != null) {
                ((VV330_VitalBleManager) mDataReceiveHandler).setPreFlashNum(number.intValue());
            }
        }
    }

    public void startPostureCalibrating(PostureCalibrationHelper.CalibrationType calibrationType) {
        // The calibration type stays after stopPostureCalibrating; only the flag is cleared.
        isPostureCalibrating = true;
        this.postureCalibrationType = calibrationType;
    }

    public void stopPostureCalibrating() {
        isPostureCalibrating = false;
    }

    @Override
    public void updateBatteryInfo(BatteryInfo batteryInfo) {
        currentBatteryInfo = batteryInfo;
        if (patchStatusInfo != null) {
            patchStatusInfo.batteryInfo = batteryInfo;
        }
        super.updateBatteryInfo(batteryInfo);
        updateDeviceInfo("batteryLevel", batteryInfo.getLevel());
        updateDeviceInfo("batteryStatus", batteryInfo.getStatus());

        // A zero percent reading records BatteryLow at most once per ten seconds; since the timer
        // starts at 0, the first such reading records an event once the system has been up more
        // than ten seconds.
        if (batteryInfo.getPercent() == 0 && mBatteryLowEventTime + 10 * 1000 < SystemClock.elapsedRealtime()) {
            mBatteryLowEventTime = SystemClock.elapsedRealtime();
            CloudEvent cloudEvent = new CloudEvent();
            cloudEvent.setSubtype("BatteryLow");
            cloudEvent.setType("sensorEvent");
            cloudEvent.setSensorId(mDevice.getName());
            String subjectId = (String) VitalClient.getInstance().getBuilder().getExtra("subjectId");
            cloudEvent.setSubjectId(subjectId);
            cloudEvent.setRecordTime(System.currentTimeMillis());
            cloudEvent.setManual(1);
            cloudEvent.setTimezone(); // 要设置本地时区
            cloudEvent.setTimezoneName();
            DatabaseManager.postCloudEventSave(cloudEvent);
            SensorEventCache.put(mDevice.getName(), cloudEvent);
        }
    }

    @Override
    public void updateDeviceInfoSet(PatchStatusInfo patchInfo) {
        updateDeviceInfo("patchLeadStatus", patchInfo.isLeadOn());
        updateDeviceInfo("patchSamplingStatus", patchInfo.isSampling());
        Boolean leadOffAccEnable = (Boolean) patchInfo.getExtra("leadOffAccEnable");
        if (null != leadOffAccEnable) {
            updateDeviceInfo("leadOffAccEnable", leadOffAccEnable);
        }
        Boolean accSamplingEnable = (Boolean) patchInfo.getExtra("accSamplingEnable");
        if (null != accSamplingEnable) {
            updateDeviceInfo("accSamplingEnable", accSamplingEnable);
        }
    }

    @Override
    protected void updateNameAndRSSI(Device backDevice) {
        if (null == backDevice) {
            return;
        }
        if (!StringUtils.isEmpty(backDevice.getName())) {
            mDevice.setName(backDevice.getName());
        }
        if (backDevice.getRssi() != -100) {
            mDevice.setRssi(backDevice.getRssi());
        }
    }

    public void updatePatchStatusInfo(PatchStatusInfo patchStatusInfo) {
        this.patchStatusInfo = patchStatusInfo;
    }


    /**
     * Bundles the four inputs of the clock-sync decision in setPatchClock, with chained setters
     * for building.
     */
    public static class ClockSyncFactor {
        /**
         * 用户要求连接后强制同步时钟
         */
        public boolean userForceSync;
        public boolean leadOn;
        public boolean sampling;
        public boolean inCharging;

        /**
         * Sync is skipped only when not forced, lead on, sampling and not charging; for example,
         * lead on and sampling but charging still syncs.
         */
        public boolean isNeedSyncClock() {
            return userForceSync || !leadOn || !sampling || inCharging;
        }

        public ClockSyncFactor setInCharging(boolean inCharging) {
            this.inCharging = inCharging;
            return this;
        }

        public ClockSyncFactor setLeadOn(boolean leadOn) {
            this.leadOn = leadOn;
            return this;
        }

        public ClockSyncFactor setSampling(boolean sampling) {
            this.sampling = sampling;
            return this;
        }

        public ClockSyncFactor setUserForceSync(boolean userForceSync) {
            this.userForceSync = userForceSync;
            return this;
        }
    }

}
