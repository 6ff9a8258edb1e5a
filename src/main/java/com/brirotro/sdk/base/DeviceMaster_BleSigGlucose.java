/*
 * Manages a Bluetooth glucose meter that follows the standard Glucose service, from connection
 * setup to record download and battery polling. After connecting, readDeviceInfo stores the device
 * info and checks that the glucose service exists. It then enables notifications and indications,
 * reads the battery level and the current time, and marks the device ready. readyDevice starts a
 * battery poll that runs once a minute and fetches the meter's new records. Incoming battery-level
 * notifications arrive through handleDataReceived, and every result goes to the listener held in
 * dataReceiveListener.
 */
package com.brirotro.sdk.base;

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
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.device.sig.SigDataManager;
import com.brirotro.sdk.device.sig.glucose.command.DeleteAllRecords;
import com.brirotro.sdk.device.sig.glucose.command.GetAllRecords;
import com.brirotro.sdk.device.sig.glucose.command.GetFirstRecords;
import com.brirotro.sdk.device.sig.glucose.command.GetLastRecords;
import com.brirotro.sdk.device.sig.glucose.command.GetNewRecords;
import com.brirotro.sdk.device.sig.glucose.command.ReadBatteryInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadCurrentTime;
import com.brirotro.sdk.device.sig.glucose.command.ReadDeviceInfo;
import com.brirotro.sdk.device.sig.uuid.BatteryService;
import com.brirotro.sdk.device.sig.uuid.CurrentTimeService;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.RxTimer;
import no.nordicsemi.android.ble.data.Data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceMaster_BleSigGlucose extends DeviceMaster {

  private final static String TAG = "DeviceMaster_BLE_SIG_Glucose";
  /**
   * Standard Glucose service 0x1808; below are Glucose Measurement 0x2A18, its optional Context
   * 0x2A34, Glucose Feature 0x2A51 and Record Access Control Point 0x2A52, expanded to full
   * 128-bit form on the Bluetooth base UUID.
   */
  public final static UUID GLS_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
  public final static UUID GM_CHARACTERISTIC = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
  public final static UUID GM_CONTEXT_CHARACTERISTIC = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
  public final static UUID GF_CHARACTERISTIC = UUID.fromString("00002A51-0000-1000-8000-00805f9b34fb");
  public final static UUID RACP_CHARACTERISTIC = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");


  /**
   * device battery info
   */
  protected Map<String, Object> batteryInfo;

  /**
   * Forwards each DataReceiveListener event to whatever dataReceiveListener holds at call time. It
   * copies the field to a local first, so a listener cleared between the null check and the call
   * cannot cause a null dereference.
   */
  protected DataReceiveListener delegate = new DataReceiveListener() {

    @Override
    public void onBatteryChange(Device device, Map<String, Object> batteryInfo) {
      DeviceStatusListener l = dataReceiveListener;
      if (l != null) {
        l.onBatteryChange(device, batteryInfo);
      }
    }

    @Override
    public void onLeadStatusChange(Device device, boolean isLeadOff) {
      DeviceStatusListener l = dataReceiveListener;
      if (l != null) {
        l.onLeadStatusChange(device, isLeadOff);
      }
    }

    @Override
    public void onFlashStatusChange(Device device, int status) {
      DeviceStatusListener l = dataReceiveListener;
      if (l != null) {
        l.onFlashStatusChange(device, status);
      }
    }

    @Override
    public void onFlashUploadFinish(Device device) {
      DeviceStatusListener l = dataReceiveListener;
      if (l != null) {
        l.onFlashUploadFinish(device);
      }
    }

    @Override
    public void onReceiveData(Device device, Map<String, Object> data) {
      DataListener ll = dataReceiveListener;
      if (ll != null) {
        ll.onReceiveData(device, data);
      }
    }

    @Override
    public void onDeviceInfoUpdate(Device device, Map<String, Object> info) {
      DeviceStatusListener l = dataReceiveListener;
      if (l != null) {
        l.onDeviceInfoUpdate(device, info);
      }
    }
  };

  /**
   * Besides calling super, it creates the battery poll timer and a main-thread handler and
   * registers this instance with the event bus; destroy only stops the timer before delegating to
   * super.
   */
  public DeviceMaster_BleSigGlucose(Context context, DeviceHub deviceHub, Device device) {
    super(context, deviceHub, device);
    mContext = context;
    mDevice = device;
    this.deviceHub = deviceHub;
    timer = new RxTimer();
    mMainHandler = new Handler(Looper.getMainLooper());
    EventBusHelper.register(this);
  }

  /**
   * Filled in by isRequiredServiceSupported; required, so its absence fails the connection.
   */
  private BluetoothGattCharacteristic glucoseMeasurementCharacteristic;
  /**
   * set of glucose measurements that has been downloaded from the database 
   * that has additional information provided by the GLUCOSE_CONTEXT characteristics
   */
  private BluetoothGattCharacteristic glucoseMeasurementContextCharacteristic;
  /**
   * Required like the measurement characteristic; every record command writes to this
   * characteristic through the service UUID.
   */
  private BluetoothGattCharacteristic recordAccessControlPointCharacteristic;

  /**
   * One-off read for callers; unlike the overload below it stores nothing and triggers no setup.
   */
  public void readDeviceInfo(Callback callback) {
    new ReadDeviceInfo(mDevice, callback).execute();
  }

  @Override
  protected void readDeviceInfo(final BluetoothConnectListener listener, BleConnectOptions options) {
    new ReadDeviceInfo(mDevice, new Callback() {
      @Override
      public void onComplete(Map<String, Object> ret) {
        mDevice.putExtraInfo("modelNumber", ret.get("modelNumber"));
        mDevice.putExtraInfo("systemId", ret.get("systemId"));
        mDevice.putExtraInfo("sn", ret.get("serialNumber"));
        mDevice.putExtraInfo("fwVersion", ret.get("firmwareVersion"));
        mDevice.putExtraInfo("hwVersion", ret.get("hardwareVersion"));
        mDevice.putExtraInfo("softwareVersion", ret.get("softwareVersion"));
        mDevice.putExtraInfo("manufacturer", ret.get("manufacture"));
        mDevice.putExtraInfo("PnPId", ret.get("PnPId"));

        DeviceStatusListener dataListener = dataReceiveListener;
        if (dataListener != null) {
          dataListener.onDeviceInfoUpdate(mDevice, ret);
        }

        if (isRequiredServiceSupported(mDevice)) {
          internalEnableNotificationIndications();
        } else {
          disconnectQuietly();
          BluetoothConnectListener l = listener;
          if (l != null) {
            l.onError(mDevice, 3108, "required service not supported");
          }
        }
      }

      @Override
      public void onError(int code, String msg) {
        disconnectQuietly();
        BluetoothConnectListener l = listener;
        if (l != null) {
          l.onError(mDevice, code, msg);
        }
      }
    }).execute();
  }

  /**
   * Returns false when no GATT exists for the device id. Otherwise it caches the three glucose
   * characteristics; only the measurement and RACP characteristics decide the result, because the
   * context characteristic may be null.
   */
  private boolean isRequiredServiceSupported(Device device) {
    if (mBleManager.getBluetoothGatt(device.getId()) == null) {
      return false;
    }
    BluetoothGattService bgs = mBleManager.getBluetoothGatt(device.getId()).getService(GLS_SERVICE_UUID);
    if (bgs != null) {
      glucoseMeasurementCharacteristic = bgs.getCharacteristic(GM_CHARACTERISTIC);

      // optional
      glucoseMeasurementContextCharacteristic = bgs.getCharacteristic(GM_CONTEXT_CHARACTERISTIC);

      recordAccessControlPointCharacteristic = bgs.getCharacteristic(RACP_CHARACTERISTIC);
    }

    return (glucoseMeasurementCharacteristic != null && recordAccessControlPointCharacteristic != null);
  }

  @Override
  protected void handleDataReceived(
      Device device,
      BluetoothGattCharacteristic characteristic,
      byte[] responseData) {
    // Only battery-level frames are handled here. The frame must be exactly one byte read as
    // uint8, and values above 100 are dropped; for example, a byte of 0x4B gives 75, which is
    // stored and reported to the listener.
    if (characteristic.getUuid().equals(BatteryService.Characteristics.batteryLevel.getUUID())) {
      Data byteFrame = new Data(responseData);
      int size = byteFrame.size();
      if (size == 1) {
        int currentValue = byteFrame.getIntValue(Data.FORMAT_UINT8, 0);
        if (currentValue >= 0 && currentValue <= 100) {
          updateBatteryLevel(currentValue);
          DeviceStatusListener l = dataReceiveListener;
          if (l != null) {
            l.onBatteryChange(mDevice, batteryInfo);
          }
        }
      }
    } else if (characteristic.getUuid().equals(GM_CHARACTERISTIC)) {
    } else if (characteristic.getUuid().equals(GM_CONTEXT_CHARACTERISTIC)) {
    } else if (characteristic.getUuid().equals(RACP_CHARACTERISTIC)) {
    }
  }

  /**
   * enable GLS service notification and indications.
   * GM_CHARACTERISTIC
   * RACP_CHARACTERISTIC
   */
  private void internalEnableNotificationIndications() {
    BleManager.getInstance().enableNotification(mDevice.getId(), GLS_SERVICE_UUID, GM_CHARACTERISTIC, new NotifyRequest.NotifyChangeListener() {

      @Override
      public void onComplete(boolean enableNotify) {
        if (getGlucoseMeasurementContextCharacteristic(DeviceMaster_BleSigGlucose.this) != null) {
          BleManager.getInstance().enableNotification(mDevice.getId(), GLS_SERVICE_UUID, GM_CONTEXT_CHARACTERISTIC, new NotifyRequest.NotifyChangeListener() {

            @Override
            public void onComplete(boolean enableNotify) {
              BleManager.getInstance().enableIndication(mDevice.getId(), GLS_SERVICE_UUID, RACP_CHARACTERISTIC, new IndicateRequest.IndicateListener() {

                @Override
                public void onComplete() {
                  readBatteryInfoFor(DeviceMaster_BleSigGlucose.this);
                }

                @Override
                public void onError(int code, String msg) {
                  readBatteryInfoFor(DeviceMaster_BleSigGlucose.this);
                }
              }, true);
            }
          }, true);
        } else {
          BleManager.getInstance().enableIndication(mDevice.getId(), GLS_SERVICE_UUID, RACP_CHARACTERISTIC, new IndicateRequest.IndicateListener() {

            @Override
            public void onComplete() {
              BleManager.getInstance().enableNotification(mDevice.getId(), BatteryService.uuid, BatteryService.Characteristics.batteryLevel.getUUID(), new NotifyRequest.NotifyChangeListener() {

                @Override
                public void onComplete(boolean enableNotify) {
                  readBatteryInfoFor(DeviceMaster_BleSigGlucose.this);
                }

                @Override
                public void onError(int code, String msg) {
                  readBatteryInfoFor(DeviceMaster_BleSigGlucose.this);
                }
              }, true);
            }

            @Override
            public void onError(int code, String msg) {
              readBatteryInfoFor(DeviceMaster_BleSigGlucose.this);
            }
          }, true);
        }
      }
    }, true);
  }

  /**
   * Second-to-last setup step; success or failure both move on to reading the current time, so a
   * battery read error does not stop the device from becoming ready.
   */
  private void internalReadBatteryInfo() {
    new ReadBatteryInfo(mDevice, new Callback() {
      @Override
      public void onComplete(Map<String, Object> ret) {
        int batteryLevel = (Integer) ret.get(BatteryService.Characteristics.batteryLevel.name());
        updateBatteryLevel(batteryLevel);
        mDevice.putExtraInfo("batteryLevel", batteryLevel);
        internalReadCurrentTime();
      }

      @Override
      public void onError(int code, String msg) {
        internalReadCurrentTime();
      }
    }).execute();
  }

  /**
   * Last setup step. patchClock (the device's time) and sdkClock (the phone's time) are taken
   * together, so the two clocks can be compared later. Both the success and error paths call
   * readyDevice, guarded by isDeviceReady so it runs once.
   */
  private void internalReadCurrentTime() {
    new ReadCurrentTime(mDevice, new Callback() {
      @Override
      public void onComplete(Map<String, Object> ret) {
        patchClock = (Long) ret.get(CurrentTimeService.Characteristics.currentTime.name());
        sdkClock = System.currentTimeMillis();
        if (!isDeviceReady()) {
          readyDevice(listener);
        }
      }

      @Override
      public void onError(int code, String msg) {
        if (!isDeviceReady()) {
          readyDevice(listener);
        }
      }
    }).execute();
  }

  /**
   * This and the next four methods each build a fresh record command for the glucose service and
   * RACP characteristic and run it, passing results straight to the caller's callback.
   */
  public void deleteAllRecords(Callback callback) {
    new DeleteAllRecords(mDevice, GLS_SERVICE_UUID, RACP_CHARACTERISTIC, callback).execute();
  }

  public void getAllRecords(Callback callback) {
    new GetAllRecords(mDevice, GLS_SERVICE_UUID, RACP_CHARACTERISTIC, callback).execute();
  }

  public void getNewRecords(Callback callback) {
    new GetNewRecords(mDevice, GLS_SERVICE_UUID, RACP_CHARACTERISTIC, callback).execute();
  }

  public void getFirstRecord(Callback callback) {
    new GetFirstRecords(mDevice, GLS_SERVICE_UUID, RACP_CHARACTERISTIC, callback).execute();
  }

  public void getLastRecord(Callback callback) {
    new GetLastRecords(mDevice, GLS_SERVICE_UUID, RACP_CHARACTERISTIC, callback).execute();
  }

  /**
   * read latest new records from the device, with each result notified to dataListener
   */
  private void getLatestNewRecords() {
    new GetNewRecords(mDevice, GLS_SERVICE_UUID, RACP_CHARACTERISTIC, new Callback() {

      @Override
      public void onComplete(Map<String, Object> data) {
        SigDataManager.getInstance().notifySigGlucoseData(data);

        DataListener dataListener = dataReceiveListener;
        if (dataListener != null) {
          dataListener.onReceiveData(mDevice, data);
        }
      }
    }).execute();
  }

  @Override
  protected void readyDevice(BluetoothConnectListener l) {
    super.readyDevice(l);
    startBatteryLevelTask();
    getLatestNewRecords();
  }

  public void startBatteryLevelTask() {
    // 先取消之前的任务
    timer.cancel(queryDeviceBatteryInfoTimerId);
    // The id is kept so a later start or stop can cancel this exact interval; the period is 60000
    // ms, one battery query per minute.
    queryDeviceBatteryInfoTimerId = timer.interval(
        60000L
        , new RxTimer.RxAction() {
          @Override
          public void action(long number) {
            queryDeviceBatteryInfoFor(DeviceMaster_BleSigGlucose.this);
          }
        });
  }

  public void stopBatteryLevelTask() {
    timer.cancel(queryDeviceBatteryInfoTimerId);
  }

  /**
   * Called by the timer each minute; failures are ignored, and only a successful read updates
   * batteryInfo and notifies the listener.
   */
  private void queryDeviceBatteryInfo() {
    readBatteryLevel(new Callback() {

      @Override
      public void onComplete(Map<String, Object> ret) {
        int batteryLevel = (Integer) ret.get(BatteryService.Characteristics.batteryLevel.name());
        updateBatteryLevel(batteryLevel);
        DeviceStatusListener l = dataReceiveListener;
        if (l != null) {
          l.onBatteryChange(mDevice, batteryInfo);
        }
      }
    });
  }

  /**
   * Builds a new map each time instead of changing the old one, so a map already handed to a
   * listener keeps its earlier value; the level is also mirrored into the device's extra info.
   */
  private void updateBatteryLevel(int batteryLevel) {
    Map<String, Object> batteryInfo = new HashMap<>();
    batteryInfo.put("batteryLevel", batteryLevel);
    this.batteryInfo = batteryInfo;
    mDevice.putExtraInfo("batteryLevel", batteryLevel);
  }

  @Override
  public Map<String, Object> getCurrentBatteryInfo() {
    return batteryInfo;
  }

  /**
   * Plain battery read with no side effects; queryDeviceBatteryInfo adds the state update and the
   * listener call.
   */
  public void readBatteryLevel(Callback callback) {
    new ReadBatteryInfo(mDevice, callback).execute();
  }

  public void readCurrentTime(Callback callback) {
    new ReadCurrentTime(mDevice, callback).execute();
  }

  @Override
  public void destroy() {
    stopBatteryLevelTask();
    super.destroy();
  }

  /**
   * These static helpers forward to private instance methods; the anonymous callbacks above reach
   * this instance through them by passing DeviceMaster_BleSigGlucose.this.
   */
  static BluetoothGattCharacteristic getGlucoseMeasurementContextCharacteristic(DeviceMaster_BleSigGlucose master_bleSigGlucose) {
    return master_bleSigGlucose.glucoseMeasurementContextCharacteristic;
  }

  static void enableNotificationIndicationsFor(DeviceMaster_BleSigGlucose o) {
    o.internalEnableNotificationIndications();
  }

  static void readBatteryInfoFor(DeviceMaster_BleSigGlucose o) {
    o.internalReadBatteryInfo();
  }

  static void readCurrentTimeFor(DeviceMaster_BleSigGlucose o) {
    o.internalReadCurrentTime();
  }

  static boolean isServiceSupportedFor(DeviceMaster_BleSigGlucose o, Device device) {
    return o.isRequiredServiceSupported(device);
  }

  static void queryDeviceBatteryInfoFor(DeviceMaster_BleSigGlucose o) {
    o.queryDeviceBatteryInfo();
  }

  static void updateBatteryLevelFor(DeviceMaster_BleSigGlucose o, int level) {
    o.updateBatteryLevel(level);
  }

  /**
   * Holds the id of the latest interval from startBatteryLevelTask, and is overwritten on each
   * start.
   */
  private long queryDeviceBatteryInfoTimerId;
  private RxTimer timer;
}
