/*
 * Drives a Bluetooth SIG blood pressure cuff from connection to measurement delivery. The
 * connection sequence chains callbacks: device-info read, battery read, current-time read,
 * readyDevice, a second battery read, a check for the blood pressure service, then subscription to
 * measurement indications. Each measurement packet is length-checked in the data receiver, decoded
 * by onDataParse into a SampleData, saved through DatabaseManager, and pushed to SigDataManager
 * and the registered DataReceiveListener. Battery level comes from this chain, from a repeating
 * timer started in readyDevice, and from battery characteristic changes in handleDataReceived. The
 * timer runs until destroy.
 */
package com.brirotro.sdk.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.ble.BleCurrentTimeServer;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.sig.SigDataManager;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.device.sig.bp.command.ReadDeviceInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadBatteryInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadCurrentTime;
import com.brirotro.sdk.device.sig.uuid.BatteryService;
import com.brirotro.sdk.device.sig.uuid.CurrentTimeService;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.RxTimer;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.common.callback.DateTimeDataCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The connection flow enters at readDeviceInfo(BluetoothConnectListener, BleConnectOptions). Later
 * steps run only from the completion callbacks of earlier ones, so no step has to wait on another.
 */
public class DeviceMaster_BleSigBP extends DeviceMaster {

    private static final String TAG = "DeviceMaster_BleSigBP";

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Standard Blood Pressure service (0x1810), which holds the Date Time characteristic (0x2A08)
     * and the Blood Pressure Measurement characteristic (0x2A35) that delivers readings as
     * indications.
     */
    public static final UUID BP_SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    public static final UUID BP_DATE_TIME = UUID.fromString("00002a08-0000-1000-8000-00805f9b34fb");
    private static final UUID BPM_CHARACTERISTIC_UUID = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb");


    /**
     * A 128-bit service and characteristic that only some devices expose. isBPTMDevice tests for
     * them, and when they are present the extra notification, read and write steps in
     * internalEnableNotificationIndications run.
     */
    public static final UUID BP_ABPM_SERVICE_UUID = UUID.fromString("11127000-b364-11e4-ab27-0800200c9a66");
    public static final UUID BP_ABPM_CHARACTERISTIC_UUID = UUID.fromString("11127001-b364-11e4-ab27-0800200c9a66");

    private RxTimer timer = new RxTimer();
    /**
     * Id returned by timer.interval. It is cancelled before each new schedule and in destroy.
     */
    private long queryDeviceBatteryInfoTimerId;

    /**
     * Set by both isRequiredServiceSupported and isBPTMDevice, so its value depends on which of
     * them ran last. isBPTMDevice runs after isRequiredServiceSupported and can overwrite it with
     * the vendor characteristic or null.
     */
    private BluetoothGattCharacteristic bpMeasurementCharacteristic;

    /**
     * Holds a single batteryLevel entry. It is null until the first successful battery read and is
     * replaced with a new map on each update.
     */
    protected Map<String, Object> batteryInfo;

    /**
     * Public one-shot read that hands the raw result map to the caller's callback. Unlike the
     * protected overload, it stores nothing and starts no further steps.
     */
    public void readDeviceInfo(Callback listener){
        new ReadDeviceInfo(mDevice, listener).execute();
    }

    public DeviceMaster_BleSigBP(Context mContext, DeviceHub deviceHub, Device mDevice) {
        super(mContext, deviceHub, mDevice);
    }

    /**
     * First step of the connection chain. On success the device-info fields are copied onto
     * mDevice and the chain continues with internalReadBatteryInfo. On failure the link is dropped
     * and the error goes to the connect delegate.
     */
    @Override
    protected void readDeviceInfo(BluetoothConnectListener delegate, BleConnectOptions bleConnectOptions) {
        Callback listener = new Callback() {
            @Override
            public void onError(int i, String s) {
                disconnectQuietly();
                if (null != delegate) {
                    delegate.onError(mDevice, i, s);
                }
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // Several keys are renamed while copying: serialNumber is stored as sn,
                // firmwareVersion as fwVersion, hardwareVersion as hwVersion and manufacture as
                // manufacturer, so readers of the extras must use the new names.
                mDevice.putExtraInfo("modelNumber", map.get("modelNumber"));
                mDevice.putExtraInfo("systemId", map.get("systemId"));
                mDevice.putExtraInfo("sn", map.get("serialNumber"));
                mDevice.putExtraInfo("fwVersion", map.get("firmwareVersion"));
                mDevice.putExtraInfo("hwVersion", map.get("hardwareVersion"));
                mDevice.putExtraInfo("softwareVersion", map.get("softwareVersion"));
                mDevice.putExtraInfo("manufacturer", map.get("manufacture"));

                internalReadBatteryInfo();
            }
        };
        new ReadDeviceInfo(mDevice, listener).execute();
    }

    /**
     * Reads the device's Date Time characteristic and decodes it at offset 0 into a Calendar. The
     * device clock is only rewritten when the gap exceeds the threshold. For example, a device 45
     * 000 ms behind gets BleCurrentTimeServer.getByteTime() written, while one 10 000 ms off is
     * left alone. Called only for devices that pass isBPTMDevice.
     */
    private void checkTime() {
        BleManager.getInstance().readCharacter(mDevice.getId(), BP_SERVICE_UUID, BP_DATE_TIME, new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {

                Data frame = new Data(data);
                Calendar calendar = DateTimeDataCallback.readDateTime(frame, 0);
                long dcTime = calendar.getTime().getTime();
                long sysTime = System.currentTimeMillis();
                long offsetTime = Math.abs(dcTime - sysTime);
                // resync the device clock when it is off by more than 30 seconds
                if (offsetTime > 30 * 1000) {
                    BleManager.getInstance().writeCharacter(mDevice.getId(), BP_SERVICE_UUID, BP_DATE_TIME, BleCurrentTimeServer.getByteTime(), new CharacterWrite.CharacterWriteListener() {
                        @Override
                        public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                            LogUtils.i(TAG, "set date&time success");
                        }
                    }, true);
                }
            }
        }, true);
    }

    /**
     * Last step of the connection chain. It registers the packet receiver before enabling
     * indications on 0x2A35, so the first indicated packet has a receiver. When the indication is
     * enabled, internalReadBatteryInfo runs again, which also refreshes the stored device clock
     * through internalReadCurrentTime.
     */
    private void internalEnableNotificationIndications() {
        this.mBleManager.registDataListener(this.mDevice.getId(), new BleManager.DataReceiver() {
            public void onDataReceive(CharacteristicChangedEvent event) {
                if (event != null) {
                    byte[] bytes = event.data;
                    // Packets shorter than the fields their flags announce are dropped here, and
                    // onDataParse does no length check of its own. This is the only guard on the
                    // offsets it reads.
                    if (bytes != null && bytes.length >= 7) {
                        int flags = bytes[0] & 0xFF;
                        // The required length is 7 for flags plus three SFLOAT pressures, plus 7
                        // for a timestamp (bit 1), 2 for pulse (bit 2), 1 for user id (bit 3) and
                        // 2 for status (bit 4). For example, flags 0x06 requires 16 bytes, and a
                        // packet with all four bits set requires 19.
                        int expected = 7 + ((flags & 2) != 0 ? 7 : 0) + ((flags & 4) != 0 ? 2 : 0) + ((flags & 8) != 0 ? 1 : 0) + ((flags & 16) != 0 ? 2 : 0);
                        if (bytes.length >= expected) {
                            DeviceMaster_BleSigBP.this.onDataParse(bytes);
                        }
                    }
                }
            }
        });
        BleManager.getInstance().enableIndication(this.mDevice.getId(), BP_SERVICE_UUID, BPM_CHARACTERISTIC_UUID, new IndicateRequest.IndicateListener() {
            public void onComplete() {
                DeviceMaster_BleSigBP.this.internalReadBatteryInfo();
            }
        }, true);
        if (isBPTMDevice()) {
            BleManager.getInstance().enableNotification(this.mDevice.getId(), BP_ABPM_SERVICE_UUID, BP_ABPM_CHARACTERISTIC_UUID, new NotifyRequest.NotifyChangeListener() {
                @Override
                public void onComplete(boolean state) {

                }
            }, true);
            // A 5-byte value whose last byte equals 1 triggers a single fixed 9-byte write back to
            // the same characteristic. Any other length or value writes nothing.
            BleManager.getInstance().readCharacter(this.mDevice.getId(), BP_ABPM_SERVICE_UUID, BP_ABPM_CHARACTERISTIC_UUID, new CharacterRead.CharacterReadListener() {
                @Override
                public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                    if (data.length == 5) {
                        if (data[4] == 1) {
                            byte[] command = new byte[]{8, 1, 83, 0, 0, 0, 0, 0, 0};
                            BleManager.getInstance().writeCharacter(DeviceMaster_BleSigBP.this.mDevice.getId(), DeviceMaster_BleSigBP.BP_ABPM_SERVICE_UUID, DeviceMaster_BleSigBP.BP_ABPM_CHARACTERISTIC_UUID, command, new CharacterWrite.CharacterWriteListener() {
                                @Override
                                public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {

                                }

                                // write errors are ignored
                                @Override
                                public void onError(int code, String msg) {

                                }
                            }, true);
                        }
                    }
                }
            }, true);
            checkTime();
        }
    }

    /**
     * Both outcomes continue to internalReadCurrentTime, so a failed battery read does not stop
     * the connection. On success the cast unboxes the value stored under the batteryLevel
     * characteristic name.
     */
    private void internalReadBatteryInfo() {
        new ReadBatteryInfo(this.mDevice, new Callback() {
            public void onError(int i, String s) {
                DeviceMaster_BleSigBP.this.internalReadCurrentTime();
            }

            public void onComplete(Map<String, Object> deviceInfo) {
                int batteryLevel = (int) deviceInfo.get(BatteryService.Characteristics.batteryLevel.name());
                DeviceMaster_BleSigBP.this.mDevice.putExtraInfo("batteryLevel", batteryLevel);
                DeviceMaster_BleSigBP.this.internalReadCurrentTime();
            }
        }).execute();
    }


    /**
     * Both the error and success branches do the same readiness work, but only while isDeviceReady
     * is false. A later call, such as the one triggered after indications are enabled, therefore
     * only refreshes the clock pair on success.
     */
    private void internalReadCurrentTime() {
        new ReadCurrentTime(this.mDevice, new Callback() {
            public void onError(int code, String msg) {
                if (!DeviceMaster_BleSigBP.this.isDeviceReady()) {
                    readyDevice(listener);
                    // The second battery read feeds batteryInfo and onBatteryChange before the
                    // service check. A device without the measurement characteristic is
                    // disconnected and reported with code 3108 instead of being subscribed.
                    readBatteryLevel(new Callback() {
                        public void onComplete(Map<String, Object> res) {
                            int batteryLevelValue = (int) res.get(BatteryService.Characteristics.batteryLevel.name());
                            updateBatteryLevel(batteryLevelValue);
                            if (dataReceiveListener != null) {
                                dataReceiveListener.onBatteryChange(mDevice, batteryInfo);
                            }

                            boolean isRequiredServiceSupported = isRequiredServiceSupported(mDevice);
                            if (isRequiredServiceSupported) {
                                internalEnableNotificationIndications();
                            } else {
                                disconnectQuietly();
                                if (null != listener)
                                    listener.onError(mDevice, 3108, "required service not supported");
                            }
                        }
                    });
                }
            }

            public void onComplete(Map<String, Object> time) {
                // Stores the device's current time together with the local clock at the moment of
                // reading, so the two can be compared later.
                patchClock = (Long) time.get(CurrentTimeService.Characteristics.currentTime.name());
                sdkClock = System.currentTimeMillis();
                if (!DeviceMaster_BleSigBP.this.isDeviceReady()) {
                    readyDevice(listener);
                    readBatteryLevel(new Callback() {
                        public void onComplete(Map<String, Object> res) {
                            int batteryLevelValue = (int) res.get(BatteryService.Characteristics.batteryLevel.name());
                            updateBatteryLevel(batteryLevelValue);
                            if (dataReceiveListener != null) {
                                dataReceiveListener.onBatteryChange(mDevice, batteryInfo);
                            }

                            boolean isRequiredServiceSupported = isRequiredServiceSupported(mDevice);
                            if (isRequiredServiceSupported) {
                                internalEnableNotificationIndications();
                            } else {
                                disconnectQuietly();
                                if (null != listener)
                                    listener.onError(mDevice, 3108, "required service not supported");
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Reports whether both the vendor service and its characteristic are present, and stores that
     * characteristic in bpMeasurementCharacteristic when the service exists. It calls getService
     * on the handle from getBluetoothGatt without a null check.
     */
    private boolean isBPTMDevice() {
        BluetoothGatt gatt = this.mBleManager.getBluetoothGatt(this.mDevice.getId());
        BluetoothGattService mGattService = gatt.getService(BP_ABPM_SERVICE_UUID);
        if (mGattService != null) {
            this.bpMeasurementCharacteristic = mGattService.getCharacteristic(BP_ABPM_CHARACTERISTIC_UUID);
        }
        if (mGattService != null && this.bpMeasurementCharacteristic != null) {
            return true;
        }
        return false;
    }


    /**
     * The result depends only on bpMeasurementCharacteristic being non-null. If the blood pressure
     * service is absent, the field keeps whatever value it held before.
     */
    private boolean isRequiredServiceSupported(Device device) {
        BluetoothGatt gatt = this.mBleManager.getBluetoothGatt(device.getId());
        BluetoothGattService mGattService = gatt.getService(BP_SERVICE_UUID);
        if (mGattService != null) {
            this.bpMeasurementCharacteristic = mGattService.getCharacteristic(BPM_CHARACTERISTIC_UUID);
        }
        if (this.bpMeasurementCharacteristic != null) {
            return true;
        }
        return false;
    }

    /**
     * Run by the repeating battery timer. It updates batteryInfo and notifies onBatteryChange, but
     * does not check the 0..100 range that handleDataReceived applies.
     */
    private void queryDeviceBatteryInfo() {
        readBatteryLevel(new Callback() {
            public void onComplete(Map<String, Object> resp) {
                int batteryLevel = (int) resp.get(BatteryService.Characteristics.batteryLevel.name());
                DeviceMaster_BleSigBP.this.updateBatteryLevel(batteryLevel);
                if (DeviceMaster_BleSigBP.this.dataReceiveListener != null) {
                    DeviceMaster_BleSigBP deviceMaster_BleSigBP = DeviceMaster_BleSigBP.this;
                    deviceMaster_BleSigBP.dataReceiveListener.onBatteryChange(deviceMaster_BleSigBP.mDevice, deviceMaster_BleSigBP.batteryInfo);
                }
            }
        });
    }

    /**
     * A new map is assigned rather than the old one being modified, so a map already passed to
     * onBatteryChange or returned by getCurrentBatteryInfo keeps its earlier value.
     */
    private void updateBatteryLevel(int value) {
        Map<String, Object> batteryMap = new HashMap();
        batteryMap.put("batteryLevel", value);
        this.batteryInfo = batteryMap;
        mDevice.putExtraInfo("batteryLevel", value);
    }

    @Override
    public void destroy() {
        // The battery timer is cancelled before the base teardown, so no queryDeviceBatteryInfo
        // call is scheduled after destroy.
        stopBatteryLevelTask();
        super.destroy();
    }

    /**
     * Returns null until the first battery value has been stored.
     */
    @Override
    public Map<String, Object> getCurrentBatteryInfo() {
        return this.batteryInfo;
    }

    /**
     * Only battery level changes are handled here. A frame must be exactly one byte with a value
     * from 0 to 100, so 0x64 gives 100, while 0x65 or a two-byte frame is ignored without notice.
     */
    @Override
    protected void handleDataReceived(Device device, BluetoothGattCharacteristic characteristic, byte[] data) {
        if (characteristic.getUuid().equals(BatteryService.Characteristics.batteryLevel.getUUID())) {
            Data frame = new Data(data);
            if (frame.size() == 1) {
                int batteryLevelValue = frame.getIntValue(Data.FORMAT_UINT8, 0);
                if (batteryLevelValue >= 0 && batteryLevelValue <= 100) {
                    updateBatteryLevel(batteryLevelValue);
                    DataReceiveListener listener = this.dataReceiveListener;
                    if (listener != null) {
                        listener.onBatteryChange(this.mDevice, this.batteryInfo);
                    }
                }
            }
        }
    }

    /**
     * Parses a Bluetooth SIG Blood Pressure Measurement packet. Offsets are fixed for flags and
     * the three pressures, then each optional field present in the flags advances index.
     */
    public void onDataParse(byte[] data) {
        // Expects a packet already length-checked by the receiver registered in
        // internalEnableNotificationIndications. All pressures are read as IEEE-11073 SFLOAT
        // values, and the unit comes from flag bit 0.
        StringBuilder builder = new StringBuilder();
        Data frame = new Data(data);
        int bpMeasurementFlag = frame.getIntValue(Data.FORMAT_UINT8, 0);
        boolean isKpa = (bpMeasurementFlag & 1) != 0;
        boolean hasTimestamp = (bpMeasurementFlag & 2) > 0;
        boolean hasPulse = (bpMeasurementFlag & 4) > 0;
        boolean hasUserId = (bpMeasurementFlag & 8) > 0;
        boolean hasStatus = (bpMeasurementFlag & 16) > 0;
        float tfSys = frame.getFloatValue(Data.FORMAT_SFLOAT, 1);
        float tfDia = frame.getFloatValue(Data.FORMAT_SFLOAT, 3);
        float tfMap = frame.getFloatValue(Data.FORMAT_SFLOAT, 5);
        String unit = isKpa ? "kPa" : "mmHg";
        builder.append("Systolic: ").append(tfSys).append(unit).append("\n").append("Diastolic: ").append(tfDia).append(unit).append("\n").append("Mean AP: ").append(tfMap).append(unit);
        // flags + systolic + diastolic + mean arterial pressure
        int index = 1 + 2 + 2 + 2;
        long time = System.currentTimeMillis();
        // Without the timestamp flag, dcTime stays -1, and the flash, battery and time decisions
        // below see that value.
        long dcTime = -1;
        if (hasTimestamp) {
            Calendar calendar = DateTimeDataCallback.readDateTime(frame, index);
            dcTime = calendar.getTime().getTime();
            // implausible device time, use the receive time instead
            if (dcTime < 21312000000L) {
                dcTime = time;
            }
            String.format(Locale.US, "%1$te %1$tb %1$tY, %1$tH:%1$tM:%1$tS", calendar);
            builder.append("\nTimestamp: ").append(dcTime);
            index += 7;
        }
        float tfPr = -1.0f;
        // The four comparisons only log, and tfPr is stored as heartRate whatever it holds.
        // Without the pulse flag, heartRate is -1.
        if (hasPulse) {
            tfPr = frame.getFloatValue(Data.FORMAT_SFLOAT, index);
            if (tfPr == 2047.0f) {
                LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", #onError: pulseRate = 0x07FF, NaN", new Object[0]);
            } else if (tfPr == 2048.0f) {
                LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", #onError: pulseRate = 0x0800, NRes", new Object[0]);
            } else if (tfPr == 2046.0f) {
                LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", #onError: pulseRate = 0x07FE, + infinity", new Object[0]);
            } else if (tfPr == 2050.0f) {
                LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", #onError: pulseRate = 0x802, - infinity", new Object[0]);
            }
            index += 2;
            builder.append("\nPulse: ").append(tfPr).append(" bpm");
        }
        int userId = 0;
        if (hasUserId) {
            userId = frame.getIntValue(Data.FORMAT_UINT8, index);
            index++;
            builder.append("\nUser ID: ").append(userId);
        }
        if (hasStatus) {
            // Bits 3 and 4 together form a two-bit pulse-range field, read with mask 24. For
            // example, 8 means above the upper limit, 16 below the lower limit, and 24 is
            // reserved. Bits 0, 1, 2 and 5 are independent flags.
            int statusBits = frame.getIntValue(Data.FORMAT_UINT16, index);
            if ((statusBits & 1) > 0) {
                builder.append("\nBody movement detected");
            }
            if ((statusBits & 2) > 0) {
                builder.append("\nCuff too lose");
            }
            if ((statusBits & 4) > 0) {
                builder.append("\nIrregular pulse detected");
            }
            int pulseBits = statusBits & 24;
            if (pulseBits == 8) {
                builder.append("\nPulse rate exceeds upper limit");
            }
            if (pulseBits == 16) {
                builder.append("\nPulse rate is less than lower limit");
            }
            if (pulseBits == 24) {
                builder.append("\nPulse rate range: Reserved for future use ");
            }
            if ((statusBits & 32) > 0) {
                builder.append("\nImproper measurement position");
            }
        }
        LogUtils.i(LogCommon.getPrefix(mDevice, this) + ", " + builder.toString());
        SampleData sampleData = new SampleData();
        sampleData.deviceID = mDevice.getId();
        sampleData.deviceId = mDevice.getId();
        sampleData.putData(DataType.DataKey.deviceType, mDevice.getModel().name());
        sampleData.putData(DataType.DataKey.deviceType, DeviceModel.BleSig_BP.name());
        sampleData.deviceModel = DeviceModel.BleSig_BP;
        sampleData.deviceName = mDevice.getName();
        // records without a device time or older than one minute count as flash data
        boolean flash = dcTime == time || 60000 + dcTime < time;
        sampleData.putData(DataType.DataKey.flash, Boolean.valueOf(flash));
        if (hasUserId) {
            sampleData.putData(BleSigBPConstants.DataKeys.userId, userId);
        } else {
            sampleData.putData(BleSigBPConstants.DataKeys.userId, 0);
        }
        sampleData.putData(BleSigBPConstants.DataKeys.productType, mDevice.getExtraInfo("modelNumber"));
        sampleData.putData(BleSigBPConstants.DataKeys.unit, unit);
        sampleData.putData(BleSigBPConstants.DataKeys.sys, tfSys);
        sampleData.putData(BleSigBPConstants.DataKeys.dia, tfDia);
        Object battery = -1;
        // The cached battery level is attached only if dcTime differs from the receive time and is
        // no more than 1800000 ms before it. A reading stamped T - 2000000, or one without a
        // timestamp, records -1 instead of a possibly stale level.
        if (!(this.batteryInfo == null || this.batteryInfo.get("batteryLevel") == null || time == dcTime || 1800000 + dcTime < time)) {
            battery = this.batteryInfo.get("batteryLevel");
        }
        sampleData.putData(DataType.DataKey.battery, battery);
        sampleData.putData(BleSigBPConstants.DataKeys.heartRate, tfPr);
        sampleData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(mDevice.getExtras()));
        // With no timestamp flag, the sample time and the time and recordTime keys are all -1.
        // Only receiveTime carries the actual receive time.
        sampleData.setTime(dcTime);
        String sn = mDevice.getSn();
        if (TextUtils.isEmpty(sn)) {
            sn = "N/A";
        }
        sampleData.deviceSN = sn;
        sampleData.putData(DataType.DataKey.time, Long.valueOf(dcTime));
        sampleData.putData(DataType.DataKey.recordTime, Long.valueOf(dcTime));
        sampleData.putData(DataType.DataKey.receiveTime, Long.valueOf(time));
        // The same SampleData goes to the database event, SigDataManager and onReceiveData,
        // wrapped under the key "data" for the last two.
        DatabaseManager.postDataSaveEvent(new VitalData(sampleData));
        Map<String, Object> tfData = new HashMap<>();
        tfData.put("data", sampleData);
        LogUtils.v(TAG, LogCommon.getPrefix(mDevice, this) + ", " + GSON.toJson(tfData), new Object[0]);
        SigDataManager.getInstance().notifySigBPData(tfData);
        DataReceiveListener listener = this.dataReceiveListener;
        if (listener != null) {
            listener.onReceiveData(this.mDevice, tfData);
        }
    }

    public void readBatteryLevel(Callback listener) {
        new ReadBatteryInfo(this.mDevice, listener).execute();
    }

    public void readCurrentTime(Callback listener) {
        new ReadCurrentTime(this.mDevice, listener).execute();
    }

    @Override
    protected void readyDevice(BluetoothConnectListener delegate2) {
        super.readyDevice(delegate2);
        startBatteryLevelTask();
    }

    public void startBatteryLevelTask() {
        // Cancelling the previous id first means repeated calls leave only one interval running.
        this.timer.cancel(this.queryDeviceBatteryInfoTimerId);
        // The interval argument is 60000, and each tick calls queryDeviceBatteryInfo.
        this.queryDeviceBatteryInfoTimerId = this.timer.interval(60000, new RxTimer.RxAction() {
            public void action(long number) {
                DeviceMaster_BleSigBP.this.queryDeviceBatteryInfo();
            }
        });
    }

    public void stopBatteryLevelTask() {
        this.timer.cancel(this.queryDeviceBatteryInfoTimerId);
    }

    /**
     * Forwards each callback unchanged to dataReceiveListener and drops it when no listener is
     * set, so callbacks from other components can be routed to the same consumer.
     */
    protected DataReceiveListener delegate = new DataReceiveListener() {
        public void onDeviceInfoUpdate(Device device, Map<String, Object> deviceInfo) {
            if (DeviceMaster_BleSigBP.this.dataReceiveListener != null) {
                DeviceMaster_BleSigBP.this.dataReceiveListener.onDeviceInfoUpdate(device, deviceInfo);
            }
        }

        public void onBatteryChange(Device device, Map<String, Object> batteryInfo) {
            if (DeviceMaster_BleSigBP.this.dataReceiveListener != null) {
                DeviceMaster_BleSigBP.this.dataReceiveListener.onBatteryChange(device, batteryInfo);
            }
        }

        public void onFlashStatusChange(Device device, int status) {
            if (DeviceMaster_BleSigBP.this.dataReceiveListener != null) {
                DeviceMaster_BleSigBP.this.dataReceiveListener.onFlashStatusChange(device, status);
            }
        }

        public void onFlashUploadFinish(Device device) {
            if (DeviceMaster_BleSigBP.this.dataReceiveListener != null) {
                DeviceMaster_BleSigBP.this.dataReceiveListener.onFlashUploadFinish(device);
            }
        }

        public void onReceiveData(Device device, Map<String, Object> data) {
            if (DeviceMaster_BleSigBP.this.dataReceiveListener != null) {
                DeviceMaster_BleSigBP.this.dataReceiveListener.onReceiveData(device, data);
            }
        }

        public void onLeadStatusChange(Device device, boolean isOff) {
            if (DeviceMaster_BleSigBP.this.dataReceiveListener != null) {
                DeviceMaster_BleSigBP.this.dataReceiveListener.onLeadStatusChange(device, isOff);
            }
        }
    };

}
