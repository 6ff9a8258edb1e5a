/*
 * Drives one BLE pulse oximeter session. Reading device info leads to reading the battery. The
 * first successful (or failed) battery read marks the device ready and starts a one-minute battery
 * poll. It then confirms the pulse oximeter service and characteristic and enables notifications
 * on the continuous measurement characteristic. Each 12-byte notification is parsed into SpO2,
 * pulse rate and perfusion index. The result is combined with the cached battery level and device
 * metadata into a VitalData record, forwarded to dataReceiveListener through delegate, and posted
 * for saving. The shared batteryInfo map is refreshed by the poll, by direct reads and by
 * battery-level characteristic changes.
 */
package com.brirotro.sdk.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataListener;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.c208s.command.ReadDeviceInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadBatteryInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadCurrentTime;
import com.brirotro.sdk.device.sig.uuid.BatteryService;
import com.brirotro.sdk.device.sig.uuid.DeviceInfoService;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.MacUtils;
import com.brirotro.sdk.utils.RxTimer;

import no.nordicsemi.android.ble.data.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceMaster_C208S extends DeviceMaster {

    private static final String TAG = "DeviceMaster_C208S";
    /**
     * Set only by isRequiredServiceSupported, and only when the oximeter service is present on the
     * GATT connection.
     */
    private BluetoothGattCharacteristic poMeasurementCharacteristic;

    /**
     * Standard Bluetooth SIG 16-bit UUIDs in the base-UUID form, one for the service and one for
     * the continuous measurement characteristic inside it.
     */
    public static final UUID PULSE_OXIMETER_SERVICE_UUID = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb");
    private static final UUID PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb");

    /**
     * Holds the periodic battery query; the id lets startBatteryLevelTask cancel the previous
     * interval before scheduling a new one, so repeated calls never leave two polls running.
     */
    private RxTimer timer;
    private long queryDeviceBatteryInfoTimerId;
    /**
     * Single-entry map keyed "batteryLevel"; null until the first updateBatteryLevel call, which
     * is why onDataParse falls back to -1.
     */
    protected Map<String, Object> batteryInfo;

    /**
     * Public variant for callers: returns the device info map with its serial number entry
     * replaced by "C208S_" plus MacUtils.getMacAddress(mContext), without touching the device
     * extras.
     */
    public void readDeviceInfo(final Callback callback) {
        new ReadDeviceInfo(mDevice, new Callback() {
            @Override
            public void onComplete(Map<String, Object> deviceInfo) {
                deviceInfo.put(DeviceInfoService.Characteristics.serialNumber.name(),
                        "C208S_" + MacUtils.getMacAddress(mContext));
                callback.onComplete(deviceInfo);
            }
        }).execute();
    }

    /**
     * Connection step that starts the setup chain; a failed read disconnects and reports the
     * error, so setup stops here.
     */
    @Override
    protected void readDeviceInfo(final BluetoothConnectListener listener, BleConnectOptions options) {
        new ReadDeviceInfo(mDevice, new Callback() {
            @Override
            public void onError(int code, String error) {
                disconnectQuietly();
                if (listener != null) {
                    listener.onError(mDevice, code, error);
                }
            }

            @Override
            public void onComplete(Map<String, Object> deviceInfo) {
                // RSSI is refreshed first so later records carry a recent value.
                readRssi();
                // Copies info into the device extras under renamed keys, e.g. "firmwareVersion"
                // becomes "fwVersion" and "manufacture" becomes "manufacturer"; these extras later
                // go into every record as JSON.
                mDevice.putExtraInfo("modelNumber", deviceInfo.get("modelNumber"));
                mDevice.putExtraInfo("fwVersion", deviceInfo.get("firmwareVersion"));
                mDevice.putExtraInfo("hwVersion", deviceInfo.get("hardwareVersion"));
                mDevice.putExtraInfo("softwareVersion", deviceInfo.get("softwareVersion"));
                mDevice.putExtraInfo("manufacturer", deviceInfo.get("manufacture"));
                mDevice.putExtraInfo("sn", "C208S_" + MacUtils.getMacAddress(mContext));

                // 设备信息读完后开始读取电池电量
                internalReadBatteryInfo();
            }
        }).execute();
    }

    /**
     * The same context, hub and device are stored again after super, and the instance registers
     * with EventBusHelper.
     */
    public DeviceMaster_C208S(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
        mContext = context;
        mDevice = device;
        this.deviceHub = deviceHub;

        timer = new RxTimer();

        mMainHandler = new Handler(Looper.getMainLooper());
        EventBusHelper.register(this);
    }

    private void internalEnableNotificationIndications() {
        // Registered before notifications are enabled so no early notification is missed.
        mBleManager.registDataListener(mDevice.getId(), new BleManager.DataReceiver() {
            @Override
            public void onDataReceive(CharacteristicChangedEvent event) {
                // Only frames of exactly 12 bytes reach the parser, which reads up to index 11.
                if (event == null || event.data == null || event.data.length != 12) {
                    return;
                }
                onDataParse(event.data);
            }
        });
        // 开启监听
        BleManager.getInstance()
                .enableNotification(mDevice.getId(), PULSE_OXIMETER_SERVICE_UUID,
                        PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID, new NotifyRequest.NotifyChangeListener() {

                            // Runs internalReadBatteryInfo a second time; the device is already
                            // ready by then, so that call only refreshes the battery extra and the
                            // clocks.
                            @Override
                            public void onComplete(boolean enable) {
                                // 开启通知完成，读取电池信息
                                internalReadBatteryInfo();
                            }
                        }, true);
    }

    /**
     * Both outcomes of the first battery read lead to the same chain when the device is not yet
     * ready: readyDevice starts the poll, a second read fills batteryInfo, and then the service
     * check decides between enabling notifications and disconnecting.
     */
    private void internalReadBatteryInfo() {
        new ReadBatteryInfo(mDevice, new Callback() {
            @Override
            public void onError(int code, String error) {
                // On failure no level is stored and the clocks are left alone, but setup still
                // continues so the device can become ready.
                if (!isDeviceReady()) {
                    // listener here is the inherited field, not a parameter of this method.
                    readyDevice(listener);
                    readBatteryLevel(new Callback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onComplete(Map<String, Object> data) {
                            int batteryLevel = (int) data.get(BatteryService.Characteristics.batteryLevel.name());
                            updateBatteryLevel(batteryLevel);
                            if (dataReceiveListener != null) {
                                dataReceiveListener.onBatteryChange(mDevice, batteryInfo);
                            }
                            // Without the service, the device is disconnected and error 3108 is
                            // reported rather than waiting for data that cannot arrive.
                            if (isRequiredServiceSupported(mDevice)) {
                                internalEnableNotificationIndications();
                            } else {
                                disconnectQuietly();
                                if (listener != null) {
                                    listener.onError(mDevice, 3108, "required service not supported");
                                }
                            }
                        }
                    });
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Map<String, Object> data) {
                // The cast assumes the read returned the level as an Integer; a missing entry
                // would fail when unboxed.
                int batteryLevel = (int) data.get(BatteryService.Characteristics.batteryLevel.name());
                mDevice.putExtraInfo("batteryLevel", batteryLevel);

                // The inherited clock fields are reset on each successful read, including the
                // repeat read after notifications are enabled.
                patchClock = -1;
                sdkClock = System.currentTimeMillis();

                // Once the device is ready, this branch is skipped, so later calls never re-enable
                // notifications.
                if (!isDeviceReady()) {
                    readyDevice(listener);
                    readBatteryLevel(new Callback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onComplete(Map<String, Object> data) {
                            int batteryLevel = (int) data.get(BatteryService.Characteristics.batteryLevel.name());
                            updateBatteryLevel(batteryLevel);
                            if (dataReceiveListener != null) {
                                dataReceiveListener.onBatteryChange(mDevice, batteryInfo);
                            }
                            if (isRequiredServiceSupported(mDevice)) {
                                internalEnableNotificationIndications();
                            } else {
                                disconnectQuietly();
                                if (listener != null) {
                                    listener.onError(mDevice, 3108, "required service not supported");
                                }
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Looks up the oximeter service on the current GATT and caches the continuous measurement
     * characteristic when found.
     */
    private boolean isRequiredServiceSupported(Device device) {
        BluetoothGatt bluetoothGatt = mBleManager.getBluetoothGatt(device.getId());
        BluetoothGattService service = bluetoothGatt.getService(PULSE_OXIMETER_SERVICE_UUID);
        if (service != null) {
            poMeasurementCharacteristic = service.getCharacteristic(PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID);
        }
        return poMeasurementCharacteristic != null;
    }

    /**
     * Periodic battery refresh run by the timer; it updates the cache and notifies the listener,
     * but does not start any other setup steps.
     */
    private void queryDeviceBatteryInfo() {
        readBatteryLevel(new Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Map<String, Object> data) {
                int batteryLevel = (int) data.get(BatteryService.Characteristics.batteryLevel.name());
                updateBatteryLevel(batteryLevel);
                if (dataReceiveListener != null) {
                    dataReceiveListener.onBatteryChange(mDevice, batteryInfo);
                }
            }
        });
    }

    /**
     * A new map replaces the old one instead of being mutated, so a map already handed to a
     * listener keeps the level it had when sent.
     */
    private void updateBatteryLevel(int batteryLevel) {
        Map<String, Object> info = new HashMap<>();
        info.put("batteryLevel", batteryLevel);

        batteryInfo = info;
        mDevice.putExtraInfo("batteryLevel", batteryLevel);
    }

    /**
     * The poll is cancelled before the base teardown runs.
     */
    @Override
    public void destroy() {
        stopBatteryLevelTask();
        super.destroy();
    }

    @Override
    public Map<String, Object> getCurrentBatteryInfo() {
        return batteryInfo;
    }

    /**
     * Handles only battery level characteristic changes; other characteristics are ignored here.
     */
    @Override
    protected void handleDataReceived(Device device, BluetoothGattCharacteristic characteristic, byte[] data) {
        if (characteristic.getUuid().equals(BatteryService.Characteristics.batteryLevel.getUUID())) {
            Data frame = new Data(data);
            // The frame must be one byte and is read as an unsigned 8-bit value; a value above
            // 100, such as 101, is dropped without updating the cache.
            if (frame.size() == 1) {
                int batteryInfo = frame.getIntValue(Data.FORMAT_UINT8, 0);
                if (batteryInfo < 0 || batteryInfo > 100)
                    return;
                updateBatteryLevel(batteryInfo);
                if (dataReceiveListener != null) {
                    dataReceiveListener.onBatteryChange(mDevice, this.batteryInfo);
                }
            }
        }
    }

    /**
     * Forwards every callback to dataReceiveListener. Each method reads the field once into a
     * local, so the null check and the call use the same reference.
     */
    protected DataReceiveListener delegate = new DataReceiveListener() {
        @Override
        public void onReceiveData(Device device, Map<String, Object> data) {
            DataListener dataListener = dataReceiveListener;
            if (dataListener != null) {
                dataListener.onReceiveData(device, data);
            }
        }

        @Override
        public void onFlashUploadFinish(Device device) {
            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onFlashUploadFinish(device);
            }

        }

        @Override
        public void onFlashStatusChange(Device device, int status) {
            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onFlashStatusChange(device, status);
            }
        }

        @Override
        public void onDeviceInfoUpdate(Device device, Map<String, Object> deviceInfo) {
            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onDeviceInfoUpdate(device, deviceInfo);
            }
        }

        @Override
        public void onLeadStatusChange(Device device, boolean connected) {

            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onLeadStatusChange(device, connected);
            }
        }

        @Override
        public void onBatteryChange(Device device, Map<String, Object> batteryInfo) {
            DeviceStatusListener listener = dataReceiveListener;
            if (listener != null) {
                listener.onBatteryChange(device, batteryInfo);
            }
        }
    };

    /**
     * Parses one measurement frame; the input must hold at least 12 bytes, since bytes 10 and 11
     * are read. Only frames whose first byte is 0x1C produce a record.
     */
    public void onDataParse(byte[] data) {
        // RSSI is requested before the null check, so even a null frame triggers a read.
        readRssi();
        if (data == null) {
            return;
        }
        int flag = data[0] & 0xff;
        if (flag == 0x1C) {
            //血氧
            int spo2 = ByteBuffer.wrap(Arrays.copyOfRange(data, 1, 3)).order(ByteOrder.LITTLE_ENDIAN)
                    .getShort() & 0xffff;
            //脉率
            int pr = ByteBuffer.wrap(Arrays.copyOfRange(data, 3, 5)).order(ByteOrder.LITTLE_ENDIAN)
                    .getShort() & 0xffff;
            // SpO2 and pulse rate above are raw unsigned little-endian 16-bit values with no
            // exponent applied; bytes 0x62 0x00 give 98. Bytes 10 and 11 form the perfusion index
            // word.
            int value = ByteBuffer.wrap(Arrays.copyOfRange(data, 10, data.length)).order(ByteOrder.LITTLE_ENDIAN)
                    .getShort() & 0xffff;
            double pi;
            // The reserved codes for not-a-number, not-at-this-resolution, positive and negative
            // infinity, and 0x801 all map pi to -1; only 0x801 is not logged.
            if (value == 0x7ff) {
                pi = -1;
                LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", #onError: pi = 0x07ff, NaN");
            } else if (value == 0x800) {
                pi = -1;
                LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", #onError: pi = 0x800, NRes");
            } else if (value == 0x7fe) {
                pi = -1;
                LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", #onError: pi = 0x7fe, + infinity");
            } else if (value == 0x802) {
                pi = -1;
                LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", #onError: pi = 0x802, - infinity");
            } else if (value == 0x801) {
                pi = -1;
            } else {
                int exp;
                // Both branches give the sign-extended high nibble of byte 11. For 0xF0 (-16), the
                // shift gives -1, ~(-2) is 1, and times -1 gives -1. For 0x20, the else branch
                // gives 2.
                if (data[11] < 0) {
                    exp = (~((data[11] >> 4) - 1)) * (-1);
                } else {
                    exp = data[11] >> 4;
                }
                // The signed low 12 bits of bytes 10..11 are taken as the mantissa, and the result
                // is made positive. For example, 0x2D with byte 11 = 0xF0 gives 45 * 10^-1 = 4.5.
                pi = Math.abs((((value << 20) >> 20) * Math.pow(10, exp)));
            }

            // LinkedHashMap keeps the insertion order pi, time, spo2, pr, battery for listeners
            // and the record extras.
            Map<String, Object> results = new LinkedHashMap<>();
            results.put(CheckmeO2Constants.DataKeys.pi, pi);
            results.put(DataType.DataKey.time, System.currentTimeMillis());
            results.put(CheckmeO2Constants.DataKeys.spo2, spo2);
            results.put(CheckmeO2Constants.DataKeys.pr, pr);
            // -1 marks an unknown battery level when no read has completed yet.
            int battery = -1;
            if (batteryInfo == null || batteryInfo.get("batteryLevel") == null) {
                results.put(DataType.DataKey.battery, battery);
            } else {
                results.put(DataType.DataKey.battery, batteryInfo.get("batteryLevel"));
            }

            VitalData record = new VitalData();
            record.deviceID = mDevice.getId();
            record.deviceId = mDevice.getId();
            record.deviceModel = DeviceModel.ChoiceMMed_C208S;
            record.putData(CheckmeO2Constants.DataKeys.deviceType, DeviceModel.ChoiceMMed_C208S.name());
            record.deviceName = mDevice.getName();
            record.deviceSN = mDevice.getSn();
            // A single timestamp taken for results is reused as the record time, time and initial
            // receiveTime, so they match.
            record.setTime((long) results.get(DataType.DataKey.time));
            record.putData(DataType.DataKey.time, results.get(DataType.DataKey.time));
            record.putData(DataType.DataKey.receiveTime, results.get(DataType.DataKey.time));
            record.putData(DataType.DataKey.flash, false);
            record.putData(DataType.DataKey.rssi, mDevice.getRssi());

            // This later put replaces the receiveTime set above with a fresh clock read.
            record.putData(DataType.DataKey.receiveTime, System.currentTimeMillis());

            // Device extras, including model, versions, serial and battery level, are serialized
            // into each record.
            record.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(mDevice.getExtras()));
            record.addExtras(results);

            SampleData sampleData = new SampleData(record);
            if (delegate != null) {
                // The SampleData wrapper and recordTime are added to results only for the listener
                // callback, after the record received the extras.
                results.put("data", sampleData);
                results.put(DataType.DataKey.recordTime, results.get(DataType.DataKey.time));
                delegate.onReceiveData(mDevice, results);
            }
            LogUtils.v(TAG, LogCommon.getPrefix(mDevice, this) + ", " + GSON.toJson(record));
            // Saving is posted as an event after the listener has been called.
            DatabaseManager.postDataSaveEvent(record);
        }
    }

    public void readBatteryLevel(Callback callback) {
        new ReadBatteryInfo(mDevice, callback).execute();
    }

    public void readCurrentTime(Callback callback) {
        new ReadCurrentTime(mDevice, callback).execute();
    }

    /**
     * Becoming ready always starts the one-minute battery poll, which destroy or
     * stopBatteryLevelTask ends.
     */
    @Override
    protected void readyDevice(BluetoothConnectListener listener) {
        super.readyDevice(listener);
        startBatteryLevelTask();
    }


    public void startBatteryLevelTask() {
        timer.cancel(queryDeviceBatteryInfoTimerId);
        // Fires every 60 * 1000 ms, i.e. once a minute, calling queryDeviceBatteryInfo.
        queryDeviceBatteryInfoTimerId = timer.interval(60 * 1000, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                queryDeviceBatteryInfo();
            }
        });
    }

    public void stopBatteryLevelTask() {
        timer.cancel(queryDeviceBatteryInfoTimerId);
    }
}
