/*
 * Drives one blood-pressure cuff over Bluetooth through a shared device registry and a per-device
 * control object. Each public operation becomes a BP5Command with a numeric type and a timeout,
 * queued on BP5Dispatcher, and realExecute turns a request type into a single control call.
 * Replies come back to the registered DeviceListener as an action string plus a JSON message,
 * which is parsed and used to complete or fail whichever command the dispatcher holds as current.
 * Connecting registers the listener, arms a timeout on the main handler, and once connected runs a
 * fixed chain: set the unit to mmHg, read function info into the device extras, mark the device
 * ready, then poll the battery every minute. destroy tears down the queue, task pipeline, timers
 * and event-bus registration.
 */
package com.brirotro.sdk.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;
import com.google.gson.JsonArray;
import com.ihealth.communication.control.Bp5sControl;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.bp5.BP5CommandRequest;
import com.brirotro.sdk.base.bp5.BP5Dispatcher;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.BluetoothStateEvent;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.bp5s.BP5SManager;
import com.brirotro.sdk.device.bp5s.IVVBP5SManager;
import com.brirotro.sdk.device.bp5s.ResultEnum;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DateFormat;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import io.reactivex.internal.schedulers.SingleScheduler;

import io.reactivex.subjects.Subject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import app.discovery.DeviceListener;
import app.discovery.DeviceRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DeviceMaster_BP5S extends DeviceMaster implements IVVBP5SManager {

  private static final String TAG = "DeviceMaster_BP5S";
  /**
   * Holds the queue and the current command; every reply handler below delivers its result through
   * getCurrentCommand().
   */
  private BP5Dispatcher mBP5Dispatcher;
  /**
   * Pending connect-timeout task; it is removed on connection, on disconnect or failure reported
   * by the listener, and in destroy.
   */
  private Runnable mConnectRunnable;
  /**
   * Set to true only by the disconnect methods, passed as the force flag to onDisconnected when
   * the disconnected status arrives, then reset to false.
   */
  private boolean isForce = false;
  /**
   * Null until initBP5SClient runs after a connection, and every public command checks it first
   * and fails with BP5_SDK_NOT_Initialize while it is null.
   */
  private Bp5sControl mBp5sControl;
  /**
   * Id returned by registerClientCallback in connect, used later to add the address filter and to
   * unregister the listener.
   */
  private int mClientCallbackId;
  private Disposable batteryDisposable;
  /**
   * Last map delivered by a successful battery read from the battery timer; an error leaves the
   * previous map in place.
   */
  protected Map<String, Object> batteryInfo;
  /**
   * Unit name stamped on live measurement results; changed by the set-unit reply and by the
   * function-info reply.
   */
  private String unit = BP5SManager.UnitName.mmHg.name();

  /**
   * Serialized so that onNext calls from different threads are delivered one at a time; runnables
   * then run on taskScheduler's single thread in arrival order.
   */
  protected Subject<Runnable> taskSubject = PublishSubject.<Runnable>create().toSerialized();
  private final SingleScheduler taskScheduler = new SingleScheduler();
  protected CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Forwards data events to dataReceiveListener and every status event to deviceStatusListener,
   * each only when that listener is set.
   */
  protected DataReceiveListener delegate = new DataReceiveListener() {
    @Override
    public void onReceiveData(Device device, Map<String, Object> data) {
      if (null != dataReceiveListener) {
        dataReceiveListener.onReceiveData(device, data);
      }
    }

    @Override
    public void onBatteryChange(Device device, Map<String, Object> data) {
      if (null != deviceStatusListener) {
        deviceStatusListener.onBatteryChange(device, data);
      }
    }

    @Override
    public void onLeadStatusChange(Device device, boolean isLeadOn) {
      if (null != deviceStatusListener) {
        deviceStatusListener.onLeadStatusChange(device, isLeadOn);
      }
    }

    @Override
    public void onFlashStatusChange(Device device, int status) {
      if (null != deviceStatusListener) {
        deviceStatusListener.onFlashStatusChange(device, status);
      }
    }

    @Override
    public void onFlashUploadFinish(Device device) {
      if (null != deviceStatusListener) {
        deviceStatusListener.onFlashUploadFinish(device);
      }
    }

    @Override
    public void onDeviceInfoUpdate(Device device, Map<String, Object> data) {
      if (null != deviceStatusListener) {
        deviceStatusListener.onDeviceInfoUpdate(device, data);
      }
    }
  };


  /**
   * Subscribes the task pipeline and registers on the event bus; destroy undoes both, so an
   * instance must be destroyed rather than dropped.
   */
  public DeviceMaster_BP5S(Context ctx, DeviceHub deviceHub, Device device) {
    super(ctx, deviceHub, device);

    this.mContext = ctx;
    this.mDevice = device;
    this.deviceHub = deviceHub;
    mMainHandler = new Handler(Looper.getMainLooper());

    this.mBP5Dispatcher = new BP5Dispatcher(this);
    Disposable bs = taskSubject
            .observeOn(taskScheduler)
            .doOnError(ex -> LogUtils.e(ex))
            .subscribe(r -> {
              // Catching here keeps one failing runnable from sending an error into the
              // subscription, which would end it and drop every later task.
              try {
                r.run();
              } catch (Exception ex) {
                LogUtils.e(ex);
              }
            }, ex -> LogUtils.e(ex));
    this.disposables.add(bs);
    // Registration is what lets onBluetoothStateEvent receive adapter state changes.
    EventBusHelper.register(this);
  }

  /**
   * The registry keys devices by the colon-free address, so "AA:BB:CC:DD:EE:FF" becomes
   * "AABBCCDDEEFF".
   */
  private String getBP5SMac(String mac) {
    return mac.replace(":", "");
  }

  /**
   * Fails the dispatcher's current command; a reply that arrives while no command is current is
   * dropped.
   */
  private void onError(int code, String msg) {
    if (mBP5Dispatcher.getCurrentCommand() != null) {
      mBP5Dispatcher.getCurrentCommand().onError(code, msg);
    }
  }

  /**
   * Completes the dispatcher's current command with the parsed reply map, or drops it when none is
   * current.
   */
  private void onComplete(Map<String, Object> data) {
    if (mBP5Dispatcher.getCurrentCommand() != null) {
      mBP5Dispatcher.getCurrentCommand().onComplete(data);
    }
  }

  /**
   * Type 5002 becomes getFunctionInfo in realExecute, with a 5000 ms timeout; the reply arrives as
   * "function_info_bp". When the control is missing, onStart and onError are called at once and
   * nothing is queued.
   */
  @Override
  public void readDeviceInfo(Device device, Callback callback) {
    if (mBp5sControl == null) {
      callback.onStart();
      callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum.BP5_SDK_NOT_Initialize.msg);
      return;
    }
    BP5Command command = new BP5Command(mDevice, getCommandRequest(5002, 1000 * 5), callback);
    command.setDispatcher(mBP5Dispatcher);
    mBP5Dispatcher.enqueue(command);
  }

  /**
   * Type 5004 becomes getBattery, with a 5000 ms timeout; the reply arrives as "battery_bp".
   */
  @Override
  public void readDeviceBattery(Device device, Callback callback) {
    if (mBp5sControl == null) {
      callback.onStart();
      callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum.BP5_SDK_NOT_Initialize.msg);
      return;
    }
    BP5Command command = new BP5Command(mDevice, getCommandRequest(5004, 1000 * 5), callback);
    command.setDispatcher(mBP5Dispatcher);
    mBP5Dispatcher.enqueue(command);
  }

  /**
   * Type 5001 becomes startMeasure with a 120000 ms timeout; pressure and pulse-wave updates reach
   * the callback through the command's poster before the final "online_result_bp".
   */
  @Override
  public void startMeasure(Device device, Callback callback) {
    if (mBp5sControl == null) {
      callback.onStart();
      callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum.BP5_SDK_NOT_Initialize.msg);
      return;
    }
    BP5Command command = new BP5Command(mDevice, getCommandRequest(5001, 1000 * 60 * 2), callback);
    command.setDispatcher(mBP5Dispatcher);
    mBP5Dispatcher.enqueue(command);
  }

  /**
   * Acts only while a measurement (type 5001) is the current command; otherwise the callback
   * receives no call at all. The stop request (5009, interruptMeasure) is queued with Immediately
   * priority before the running measurement is cancelled.
   */
  @Override
  public void stopMeasure(Device device, Callback callback) {
    if (mBp5sControl == null) {
      callback.onStart();
      callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum.BP5_SDK_NOT_Initialize.msg);
      return;
    }
    if (mBP5Dispatcher.getCurrentCommand() != null && mBP5Dispatcher.getCurrentCommand().getType() == 5001) {
      BP5Command command = new BP5Command(mDevice, getCommandRequest(5009, 1000 * 5), callback);
      command.setDispatcher(mBP5Dispatcher);
      command.setPriority(BP5Command.Priority.Immediately);
      mBP5Dispatcher.enqueue(command);
      mBP5Dispatcher.getCurrentCommand().onCancel();
    }
  }

  @Override
  public int getConnectStatus() {
    return mConnectStatus;
  }


  // 0: disconnected, 1: connecting, 2: connected, 3: disconnecting
  protected volatile int mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;

  @Override
  public boolean isConnected() {
    return (mConnectStatus == BluetoothProfile.STATE_CONNECTED);
  }

  @Override
  public boolean isConnecting() {
    return (mConnectStatus == BluetoothProfile.STATE_CONNECTING);
  }

  /**
   * Receives every registry event for the client id from connect; after initBP5SClient the address
   * filter limits it to this device.
   */
  private DeviceListener miHealthDevicesCallback = new DeviceListener() {

    // Pattern used to parse the timestamps of stored history records.
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     *
     * @param mac 设备 mac
     * @param deviceType 设备类型
     * @param status 连接状态 1-connected 2-disconnected 3-connect failed
     * @param errorid 错误id
     */
    @Override
    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorid, Map manufactorData) {

      LogUtils.w("DeviceMaster_BP5S", "mac:" + mac + " deviceType:" + deviceType + " status:" + status + " errorid:" + errorid + " -manufactorData:" + manufactorData);
      LogUtils.e("DeviceMaster_BP5S", mac + "       " + mDevice.getId());
      // For disconnect and failure the listener is unregistered and the connect timeout cancelled
      // before anything is reported; any other status value is ignored.
      switch (status) {
        case 1:
          onConnected(mac);
          break;
        case 2:
          DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
          mMainHandler.removeCallbacks(mConnectRunnable);
          // isForce tells the base class whether a disconnect method started this; it is cleared
          // so a later drop is not taken as forced.
          onDisconnected(mac, isForce);
          isForce = false;
          break;
        case 3:
          DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
          mMainHandler.removeCallbacks(mConnectRunnable);
          // The String overload of onError also moves the status to disconnected.
          onError(mac, 3106, "connect failed");
          isForce = false;
          break;
      }


    }

    @Override
    public void onDeviceNotify(String mac, String deviceType, String action, String message) {
      LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", mac: " + mac);
      LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", deviceType: " + deviceType);
      LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", action: " + action);
      LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", message: " + message);
      // Without an action there is nothing to route, so the message is only logged.
      if (action == null) {
        return;
      }
      ResultEnum result;
      switch (action) {
        // Builds a two-key map and completes the current command, which for the battery timer
        // stores it as batteryInfo; a parse failure fails the command with DATA_JSON_ERROR.
        case "battery_bp": {
          try {
            JsonObject jsonObject = JsonParser.parseString(message).getAsJsonObject();
            int battery = jsonObject.get("battery").getAsInt();
            int batteryStatus = jsonObject.get("batteryStatus").getAsInt();
            Map<String, Object> batteryInfo = new HashMap<>();
            batteryInfo.put("battery", battery);
            batteryInfo.put("batteryStatus", batteryStatus);
            LogUtils.v(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + GSON.toJson(batteryInfo));
            onComplete(batteryInfo);
          } catch (Exception exception) {
            exception.printStackTrace();

            LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + exception.getMessage());

            onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR + ", " + exception.getMessage());
          }
          break;
        }
        case "action_show_unit_display": {
          try {
            LogUtils.d(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + message);
            // The unit comes from the params of the current request, the setUnit command that led
            // to this reply; if that command or param is missing the cast yields null, name()
            // throws, and the catch falls back to mmHg and still completes.
            BP5SManager.UnitName UnitName = (BP5SManager.UnitName) mBP5Dispatcher.getCurrentCommand().getCurrentRequest().getParams().get("unitName");
            unit = UnitName.name();
            onComplete(null);
          } catch (Exception exception) {
            exception.printStackTrace();
            LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + exception.getMessage());
            unit = BP5SManager.UnitName.mmHg.name();
            onComplete(null);
          }

        }
        break;
        case "action_set_mode":
          LogUtils.d(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + message);
          onComplete(null);
          break;

        // Both actions carry no data to return, so the current command completes with null.
        case "interrupted_bp":
        case "action_delete_all_memory_success":
          LogUtils.d(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + message);
          onComplete(null);
          break;
        case "zoreing_bp": {
          LogUtils.d(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + message);
          Map<String, Object> data = new HashMap<>();
          data.put("data", null);
          data.put("action", "ZOREING_BP");
        }
        break;
        case "zoreover_bp": {
          LogUtils.d(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + message);
          Map<String, Object> data = new HashMap<>();
          data.put("data", null);
          data.put("action", "ZOREOVER_BP");

        }
        break;
        // Builds a live sample from the reply, posts it for saving, then completes the current
        // command with action "ONLINE_RESULT_BP" and the sample under "data".
        case "online_result_bp": {
          JsonObject jsonObject = JsonParser.parseString(message).getAsJsonObject();
          int heartRate = jsonObject.get("heartRate").getAsInt();
          int sys = jsonObject.get("sys").getAsInt();
          int dia = jsonObject.get("dia").getAsInt();
          String dataID = jsonObject.get("dataID").getAsString();
          boolean isArrhythmia = jsonObject.get("arrhythmia").getAsBoolean();
          boolean isHSD = jsonObject.get("hsd").getAsBoolean();

          SampleData sampleData = new SampleData();
          sampleData.deviceID = mDevice.getId();
          sampleData.deviceId = mDevice.getId();
          sampleData.deviceSN = "N/A";
          sampleData.deviceModel = mDevice.getModel();
          // The device-type tag is chosen from the prefix of the device name, with the second
          // value as the default.
          if (mDevice.getName().startsWith("BP5C")){
            sampleData.putData(DataType.DataKey.deviceType, "BP5C");
          }else{
            sampleData.putData(DataType.DataKey.deviceType, "BP5S");
          }
          sampleData.deviceName = mDevice.getName();

          // flash false marks a live reading; history records below use true.
          sampleData.putData(DataType.DataKey.flash, false);
          sampleData.putData("dataID", dataID);
          sampleData.putData(BP5SConstant.DataKeys.sys, sys);
          sampleData.putData(BP5SConstant.DataKeys.dia, dia);
          // Uses the last polled battery level, or -1 when no reading has arrived yet.
          sampleData.putData(DataType.DataKey.battery, getCurrentBattryLevel());
          sampleData.putData(BP5SConstant.DataKeys.heartRate, heartRate);
          sampleData.putData(BP5SConstant.DataKeys.hsdValue, isHSD);
          sampleData.putData(BP5SConstant.DataKeys.arrhythmia, isArrhythmia);
          // Dropping the milliseconds keeps the time on a whole second, for example 12345 becomes
          // 12000; the same value is used for time, receiveTime and recordTime.
          long sampleTime = System.currentTimeMillis() / 1000 * 1000;
          sampleData.setTime(sampleTime);
          sampleData.putData(DataType.DataKey.time, sampleTime);
          sampleData.putData(DataType.DataKey.receiveTime, sampleTime);
          sampleData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(mDevice.getExtras()));
          sampleData.putData(BP5SConstant.DataKeys.unit, unit);

          VitalData vitalData = new VitalData(sampleData);
          DatabaseManager.postDataSaveEvent(vitalData);
          // deviceId and recordTime are put on the sample only after the save event has been
          // posted.
          sampleData.putData(DataType.DataKey.deviceId, mDevice.getId());
          sampleData.putData(DataType.DataKey.recordTime, sampleTime);

          Map<String, Object> data = new HashMap<>();
          data.put("data", sampleData);
          data.put("action", "ONLINE_RESULT_BP");
          if (mBP5Dispatcher.getCurrentCommand() != null) {
            mBP5Dispatcher.getCurrentCommand().onComplete(data);
          }
        }
        break;
        case "error_bp": {
          // ResultEnum.valueOf maps the device's numeric error to a code and message, which then
          // fail the current command.
          result = ResultEnum.valueOf(JsonParser.parseString(message).getAsJsonObject().get("error").getAsInt());
          LogUtils.v(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + GSON.toJson(result));

          onError(result.code, result.msg);
        }
        break;
        // The reading goes through the command's poster rather than the command's own onComplete,
        // so the measurement command is neither completed nor failed here and keeps receiving
        // updates.
        case "online_pressure_bp": {
          try {
            JsonObject jsonObject = JsonParser.parseString(message).getAsJsonObject();
            int pressure = jsonObject.get("pressure").getAsInt();
            Map<String, Object> data = new HashMap<>();
            data.put("pressure", pressure);
            data.put("action", "ONLINE_PRESSURE_BP");
            if (mBP5Dispatcher.getCurrentCommand() != null) {
              mBP5Dispatcher.getCurrentCommand().getPoster().onComplete(data);
            }

          } catch (Exception exception) {
            exception.printStackTrace();

            LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + exception.getMessage());
            // With no current command there is nobody to report to, and the return ends this call.
            if (mBP5Dispatcher.getCurrentCommand() == null) return;
            mBP5Dispatcher.getCurrentCommand().getPoster().onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR + ", " + exception.getMessage());
          }
          break;
        }
        // Same path as the pressure update, adding the wave string and the heartbeat flag.
        case "online_pulsewave_bp": {
          try {
            JsonObject jsonObject = JsonParser.parseString(message).getAsJsonObject();
            Map<String, Object> data = new HashMap<>();
            int pressure = jsonObject.get("pressure").getAsInt();
            String wave = jsonObject.get("wave").getAsString();
            boolean heartbeat = jsonObject.get("heartbeat").getAsBoolean();
            data.put("pressure", pressure);
            data.put("heartbeat", heartbeat);
            data.put("wave", wave);
            data.put("action", "ONLINE_PULSEWAVE_BP");
            if (mBP5Dispatcher.getCurrentCommand() != null) {
              mBP5Dispatcher.getCurrentCommand().getPoster().onComplete(data);
            }
          } catch (Exception exception) {
            exception.printStackTrace();

            LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + exception.getMessage());
            if (mBP5Dispatcher.getCurrentCommand() == null) return;
            mBP5Dispatcher.getCurrentCommand().getPoster().onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR + ", " + exception.getMessage());
          }

          break;
        }
        // Reads four capability flags, sets unit from the unit flag, and adds firmware and
        // hardware versions from the registry's IDPS JSON for the colon-free address;
        // readDeviceInfo() later copies these keys into the device extras.
        case "function_info_bp": {
          try {
            JsonObject jsonObject = JsonParser.parseString(message).getAsJsonObject();
            boolean isEnableOfflineMeasure = jsonObject.get("function_measure_offline_open").getAsBoolean();
            boolean isOpenUpAirMeasure = jsonObject.get("upAirMeasureFlg").getAsBoolean();
            boolean isChangeUnit = jsonObject.get("function_show_unit").getAsBoolean();
            int maxHistoryCount = jsonObject.get("function_max_memory_capacity").getAsInt();
            // For example function_show_unit true gives "kPa"; false gives "mmHg".
            unit = isChangeUnit ? "kPa" : BP5SManager.UnitName.mmHg.name();
            Map<String, Object> data = new HashMap<>();
            data.put("offlineMeasureFlag", isEnableOfflineMeasure);
            data.put("upAirMeasureFlag", isOpenUpAirMeasure);
            data.put("unitKPa", isChangeUnit);
            data.put("maxHistoryCount", maxHistoryCount);
            JsonObject versionInfo = JsonParser.parseString(DeviceRegistry.getInstance().getDevicesIDPS(getBP5SMac(mDevice.getId()))).getAsJsonObject();
            data.put("fwVersion", versionInfo.get("firmwareversion").getAsString());
            data.put("hwVersion", versionInfo.get("hardwareversion").getAsString());
            onComplete(data);
          } catch (Exception exception) {
            exception.printStackTrace();
            LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + exception.getMessage());
            onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR + ", " + exception.getMessage());
          }
          break;
        }
        // Both offline-detector replies complete the current setOfflineDetector command with null
        // data.
        case "disenable_offline_bp":
          LogUtils.v(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", disable operation is success");
          onComplete(null);
          break;
        case "enable_offline_bp":
          LogUtils.v(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", enable operation is success");
          onComplete(null);
          break;
        // Returns the stored offline flag under "isEnableOffline".
        case "is_enable_offline": {
          try {
            JsonObject jsonObject = JsonParser.parseString(message).getAsJsonObject();
            boolean enableOffline = jsonObject.get("offlinestatus").getAsBoolean();
            Map<String, Object> map = new HashMap<>();
            map.put("isEnableOffline", enableOffline);

            onComplete(map);

          } catch (Exception exception) {
            exception.printStackTrace();
            LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + exception.getMessage());
            onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR + ", " + exception.getMessage());
          }
        }
        break;
        // Returns the stored record count under "offlineNum".
        case "offlinenum": {
          try {
            JsonObject jsonObject = JsonParser.parseString(message).getAsJsonObject();
            int offlinenum = jsonObject.get("offlinenum").getAsInt();
            Map<String, Object> map = new HashMap<>();
            map.put("offlineNum", offlinenum);
            onComplete(map);
          } catch (Exception exception) {
            exception.printStackTrace();
            LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + exception.getMessage());
            onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR + ", " + exception.getMessage());
          }
        }
        break;
        // Converts every stored record into a SampleData, posts each for saving, and completes
        // with the list under "data". A record with a bad time fails through the poster and is
        // skipped while the loop goes on; a missing field throws to the outer catch, which fails
        // the command after earlier records were already posted.
        case "historicaldata_bp": {
          try {
            JsonObject jsonObject = JsonParser.parseString(message).getAsJsonObject();
            JsonArray data = jsonObject.getAsJsonArray("data");
            List<SampleData> samples = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
              JsonObject offlineData = data.get(i).getAsJsonObject();
              String time = offlineData.get("time").getAsString();
              int heartRate = offlineData.get("heartRate").getAsInt();
              int sys = offlineData.get("sys").getAsInt();
              int dia = offlineData.get("dia").getAsInt();
              String dataID = offlineData.get("dataID").getAsString();
              boolean arrhythmia = offlineData.get("flag_have_ihb").getAsBoolean();
              // Any nonzero status becomes hsdValue true, zero becomes false.
              int hz = offlineData.get("flag_hsd_status").getAsInt();

              SampleData sampleData = new SampleData();
              sampleData.deviceID = mDevice.getId();
              sampleData.deviceId = mDevice.getId();
              sampleData.deviceModel = mDevice.getModel();
              if (mDevice.getName().startsWith("BP5C")){
                sampleData.putData(DataType.DataKey.deviceType, "BP5C");
              }else{
                sampleData.putData(DataType.DataKey.deviceType, "BP5S");
              }
              sampleData.deviceSN = "N/A";
              sampleData.deviceName = mDevice.getName();

              // flash true marks a record read from the device's memory.
              sampleData.putData(DataType.DataKey.flash, true);
              sampleData.putData("dataID", dataID);
              sampleData.putData(BP5SConstant.DataKeys.sys, sys);
              sampleData.putData(BP5SConstant.DataKeys.dia, dia);
              sampleData.putData(DataType.DataKey.battery, getCurrentBattryLevel());
              sampleData.putData(BP5SConstant.DataKeys.heartRate, heartRate);
              sampleData.putData(BP5SConstant.DataKeys.hsdValue, hz != 0);
              sampleData.putData(BP5SConstant.DataKeys.arrhythmia, arrhythmia);
              sampleData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(mDevice.getExtras()));

              try {
                // The record's own clock time becomes the sample time; receiveTime below is the
                // moment of reading.
                long sampleTime = DateFormat.parse(time, TIME_FORMAT);
                sampleData.setTime(sampleTime);
                sampleData.putData(DataType.DataKey.time, sampleTime);
              } catch (ParseException parseException) {
                parseException.printStackTrace();
                LogUtils.d(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + parseException.getMessage());
                if (mBP5Dispatcher.getCurrentCommand() != null) {
                  mBP5Dispatcher.getCurrentCommand().getPoster().onError(ResultEnum.DATA_JSON_ERROR.code, "error time format(yyyy-MM-dd HH:mm:ss): " + time);
                }
                continue;
              }
              sampleData.putData(DataType.DataKey.receiveTime, Long.valueOf(System.currentTimeMillis()));
              // The unit is inferred from the diastolic value: dia 10 is taken as kPa, dia 80 as
              // mmHg.
              if (dia < 30) {
                sampleData.putData(BP5SConstant.DataKeys.unit, "kPa");
              } else {
                sampleData.putData(BP5SConstant.DataKeys.unit, BP5SManager.UnitName.mmHg.name());
              }
              VitalData vitalData = new VitalData(sampleData);
              DatabaseManager.postDataSaveEvent(vitalData);
              sampleData.putData(DataType.DataKey.deviceId, mDevice.getId());
              sampleData.putData(DataType.DataKey.recordTime, sampleData.getTime());
              samples.add(sampleData);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("data", samples);
            LogUtils.v(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + GSON.toJson(map));
            onComplete(map);
          } catch (Exception exception) {
            exception.printStackTrace();

            LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + exception.getMessage());
            onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR + ", " + exception.getMessage());
          }
        }
        break;
        // Fails the current command with action_timeout, appending the device's description.
        case "action_communication_timeout": {
          String description = JsonParser.parseString(message).getAsJsonObject().get("communication_timeout_description").getAsString();

          LogUtils.v(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + description);
          onError(ResultEnum.action_timeout.code, ResultEnum.action_timeout.msg + ", " + description);
        }
        break;
      }
    }

    @Override
    public void onScanDevice(String mac, String deviceType, int rssi, Map manufactorData) {
      LogUtils.i(TAG, "onScanDevice - mac:" + mac + " - deviceType:" + deviceType + " - rssi:" + rssi + " - manufactorData:" + manufactorData);
    }

    @Override
    public void onScanFinish() {
      super.onScanFinish();
    }

    @Override
    public void onScanError(String mac, long recall_waitime) {
      LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", please wait for " + recall_waitime + " ms");
    }

    @Override
    public void onUserStatus(String mac, int status) {
      LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", username: " + mac + ", userState: " + status);
    }

  };

  /**
   * Posts a PersonInitEvent with the given device and profile to the default event bus; it touches
   * no instance state.
   */
  public static void postPersonInitEvent(Device device, Profile profile) {
    DeviceMaster.PersonInitEvent event = new DeviceMaster.PersonInitEvent();
    event.device = device;
    event.profile = profile;
    EventBusHelper.getDefault().post(event);
  }

  /**
   * Queues a prebuilt command; unlike the named operations it does not check that the control
   * exists.
   */
  public void execute(BP5Command command) {
    command.setDispatcher(mBP5Dispatcher);
    mBP5Dispatcher.enqueue(command);
  }

  /**
   * Builds a request carrying only a type and a timeout in milliseconds, with no params.
   */
  private BP5CommandRequest getCommandRequest(int type, int timeout) {
    return new BP5CommandRequest.Builder().setTimeout(timeout).setType(type).build();
  }

  /**
   * The cast expects the Integer that the battery reply stores; with no reading yet, -1 is
   * returned.
   */
  private int getCurrentBattryLevel() {
    if (batteryInfo != null && batteryInfo.containsKey("battery")) {
      return (int) batteryInfo.get("battery");
    } else {
      return -1;
    }
  }

  /**
   * Type 5007 becomes getOfflineNum; the reply arrives as "offlinenum".
   */
  @Override
  public void getOfflineDataNum(Device device, Callback callback) {
    if (mBp5sControl == null) {
      callback.onStart();
      callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum.BP5_SDK_NOT_Initialize.msg);
      return;
    }
    BP5Command command = new BP5Command(mDevice, getCommandRequest(5007, 1000 * 5), callback);
    command.setDispatcher(mBP5Dispatcher);
    mBP5Dispatcher.enqueue(command);
  }

  /**
   * Type 5003 carries the enum under "unitName"; realSetUnit sends 0 for mmHg and 1 otherwise, and
   * the reply handler for "action_show_unit_display" reads the same param back.
   */
  @Override
  public void setUnit(Device device, BP5SManager.UnitName unitName, Callback callback) {
    if (mBp5sControl == null) {
      callback.onStart();
      callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum.BP5_SDK_NOT_Initialize.msg);
      return;
    }
    BP5CommandRequest commandRequest = new BP5CommandRequest.Builder()
            .setTimeout(5 * 1000)
            .setType(5003)
            .addParam("unitName", unitName)
            .build();
    BP5Command command = new BP5Command(mDevice, commandRequest, callback);
    command.setDispatcher(mBP5Dispatcher);
    mBP5Dispatcher.enqueue(command);
  }

  /**
   * Type 5005 becomes deleteAllMemory; the reply "action_delete_all_memory_success" completes it.
   */
  @Override
  public void deleteAllHistoryData(Device device, Callback callback) {
    if (mBp5sControl == null) {
      callback.onStart();
      callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum.BP5_SDK_NOT_Initialize.msg);
      return;
    }
    BP5Command command = new BP5Command(mDevice, getCommandRequest(5005, 1000 * 5), callback);
    command.setDispatcher(mBP5Dispatcher);
    mBP5Dispatcher.enqueue(command);
  }

  /**
   * Type 5006 carries the flag under "isOffline", sent as 1 or 0; either offline reply completes
   * it.
   */
  @Override
  public void setOfflineDetector(Device device, boolean isOffline, Callback callback) {
    if (mBp5sControl == null) {
      callback.onStart();
      callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum.BP5_SDK_NOT_Initialize.msg);
      return;
    }
    BP5CommandRequest commandRequest = new BP5CommandRequest.Builder()

            .setTimeout(5 * 1000)
            .setType(5006)
            .addParam("isOffline", isOffline)
            .build();
    BP5Command command = new BP5Command(mDevice, commandRequest, callback);
    command.setDispatcher(mBP5Dispatcher);
    mBP5Dispatcher.enqueue(command);
  }

  /**
   * Type 5010 with the flag under "isDeleteHistory", wrapped in BP5ReadHistoryCommand; realExecute
   * sends the offline-count request for this type, the same call as 5007.
   */
  @Override
  public void readHistory(Device device, Callback callback, boolean isContinuouslyReadHistory) {
    if (mBp5sControl == null) {
      callback.onStart();
      callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum.BP5_SDK_NOT_Initialize.msg);
      return;
    }
    BP5CommandRequest commandRequest = new BP5CommandRequest.Builder()
            .setTimeout(5 * 1000)
            .setType(5010)
            .addParam("isDeleteHistory", isContinuouslyReadHistory)
            .build();
    BP5Command command = new BP5ReadHistoryCommand(mDevice, commandRequest, callback);
    command.setDispatcher(mBP5Dispatcher);
    mBP5Dispatcher.enqueue(command);
  }

  /**
   * Returns the field itself, which is null until the first battery read succeeds.
   */
  @Override
  public Map<String, Object> getCurrentBatteryInfo() {
    return batteryInfo;
  }

  /**
   * The listener is registered before the connect request so the first status event is received;
   * any earlier timeout task is removed so only one can fire.
   */
  @Override
  public void connect(BleConnectOptions options, BluetoothConnectListener listener) {
    this.options = options;
    this.listener = listener;
    mClientCallbackId = DeviceRegistry.getInstance().registerClientCallback(miHealthDevicesCallback);
    onStart(mDevice.getId());

    onConnecting(mDevice.getId());
    if (mConnectRunnable != null) {
      mMainHandler.removeCallbacks(mConnectRunnable);
    }
    mConnectRunnable = new Runnable() {
      @Override
      public void run() {
        DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
        onError(mDevice.getId(), 3105, "connect timeout");
        isForce = false;
      }
    };
    mMainHandler.postDelayed(mConnectRunnable, options.getConnectTimeout());
    realConnect();
  }

  /**
   * The registry expects the colon-free address and the model's string form.
   */
  private void realConnect() {
    DeviceRegistry.getInstance().connectDevice("", mDevice.getId().replace(":", ""), DeviceInfoUtils.getModel(mDevice).toString());
  }

  @Override
  public void onStart(String mac) {

    if (null != listener) {
      listener.onStart(mDevice);
    }
  }

  @Override
  public void onConnecting(String mac) {
    mConnectStatus = BluetoothProfile.STATE_CONNECTING;
    LogUtils.i(LogCommon.getPrefix(mDevice, this) + ", " + "BluetoothConnectListener#onConnecting(" + mac + ")");
    if (null != listener) {
      listener.onConnecting(mDevice);
    }
  }

  /**
   * On a first connection mConnectStatus is already connected but mBp5sControl is still null while
   * listener.onConnected runs; initBP5SClient sets it and starts the setup chain.
   */
  @Override
  public void onConnected(String mac) {
    mConnectStatus = BluetoothProfile.STATE_CONNECTED;
    Device newDevice = ScanHub.getInstance().lookup(mac);
    if (newDevice != null) {
      updateNameAndRSSI(newDevice);
    }
    LogUtils.i(LogCommon.getPrefix(mDevice, this) + ", " + "BluetoothConnectListener#onConnected(" + mac + ")");
    if (null != listener) {
      listener.onConnected(mDevice);
    }
    mMainHandler.removeCallbacks(mConnectRunnable);
    initBP5SClient(mac);
  }

  /**
   * Status drops to disconnected before the base class reports the error.
   */
  @Override
  public void onError(String mac, int errCode, String errMsg) {
    mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
    super.onError(mac, errCode, errMsg);
  }


  /**
   * Returns when already disconnected with the OS also reporting no link, or when a disconnect is
   * in progress; acts only when the control exists, so before setup nothing is sent.
   */
  @Override
  public void disconnect() {
    if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTED &&
            !BluetoothUtils.isDeviceConnected(mContext, mDevice.getId())) {
      return;
    }
    if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTING) {
      return;
    }
    if (mDevice != null && StringUtils.isNotBlank(mDevice.getId()) && mBp5sControl != null) {
      // isForce makes the coming disconnected event report force true.
      isForce = true;
      mConnectStatus = BluetoothProfile.STATE_DISCONNECTING;
      realDisconnect();
    }
  }

  private void realDisconnect() {
    mBp5sControl.disconnect();
  }

  /**
   * Same guards and steps as disconnect().
   */
  @Override
  public void disconnect(BluetoothConnectListener listener) {
    if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTED &&
            !BluetoothUtils.isDeviceConnected(mContext, mDevice.getId())) {
      return;
    }
    if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTING) {
      return;
    }
    if (mDevice != null && StringUtils.isNotBlank(mDevice.getId()) && mBp5sControl != null) {
      isForce = true;
      mConnectStatus = BluetoothProfile.STATE_DISCONNECTING;
      realDisconnect();
    }
  }

  /**
   * Only devices connected with auto-connect are handed to the connection manager.
   */
  @Override
  protected void addToDeviceTable(Device device, BleConnectOptions options) {

    if (options.isAutoConnect()) {
      mConnectionManager.add(device, options);
    }
  }

  @Override
  public void onDisConnecting(String mac, boolean force) {
    mConnectStatus = BluetoothProfile.STATE_DISCONNECTING;
    super.onDisConnecting(mac, force);
  }

  /**
   * Stops battery polling so no battery commands are queued against a closed link.
   */
  @Override
  public void onDisconnected(String mac, boolean force) {
    // Whatever command is current is failed before the status drops to 0, so it
    // is not left running on a closed link.
    onError(3106, "device disconnected");
    stopBatteryTimer();
    mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
    super.onDisconnected(mac, force);
  }


  /**
   * Adds an address filter so the listener only sees this device, fetches the control for the
   * colon-free address, then starts the setup chain.
   */
  private void initBP5SClient(String mac) {
    DeviceRegistry.getInstance().addCallbackFilterForAddress(mClientCallbackId, getBP5SMac(mDevice.getId()));
    mBp5sControl = DeviceRegistry.getInstance().getBp5sControl(getBP5SMac(mDevice.getId()));
    setUnit_01();

  }

  /**
   * First setup step: forces mmHg, and on success reads device info. On failure the link is
   * dropped quietly and the error reported, so the device never becomes ready.
   */
  private void setUnit_01() {
    setUnit(mDevice, BP5SManager.UnitName.mmHg, new Callback() {
      @Override
      public void onStart() {

      }

      @Override
      public void onComplete(Map<String, Object> data) {
        readDeviceInfo();
      }

      @Override
      public void onError(int error, String msg) {
        LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", " + "code = " + error + ", " + "msg = " + msg);
        disconnectQuietly();
        if (listener != null) {
          listener.onError(mDevice, error, msg);
        }
      }

    });
  }

  /**
   * Second setup step; on success the reply is copied into the extras and readyDevice runs even if
   * copying threw. For example "unitKPa" is stored as "function_show_unit", while "fwVersion" is
   * stored unchanged.
   */
  private void readDeviceInfo() {
    readDeviceInfo(mDevice, new Callback() {
      @Override
      public void onComplete(Map<String, Object> data) {
        try {
          // copy the reported device info into the device extras, under the device's own key names
          for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.equals("unitKPa")) {
              mDevice.putExtraInfo("function_show_unit", value);
            } else if (key.equals("offlineMeasureFlag")) {
              mDevice.putExtraInfo("function_measure_offline_open", value);
            } else if (key.equals("upAirMeasureFlag")) {
              mDevice.putExtraInfo("upAirMeasureFlg", value);
            } else if (key.equals("maxHistoryCount")) {
              mDevice.putExtraInfo("function_max_memory_capacity", value);
            } else {
              mDevice.putExtraInfo(key, value);
            }
          }
        } catch (Exception exception) {
          LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_BP5S.this) + ", " + exception.getMessage());
        }
        readyDevice(listener);
      }

      // A failure here drops the link quietly and reports the error, so the device never becomes
      // ready.
      @Override
      public void onError(int error, String msg) {
        LogUtils.w(TAG, LogCommon.getPrefix(mDevice) + ", " + "code = " + error + ", " + "msg = " + msg);
        disconnectQuietly();
        if (listener != null) {
          listener.onError(mDevice, error, msg);
        }
      }
    });
  }

  /**
   * Battery polling starts only once the device is ready, every 60000 ms.
   */
  @Override
  protected void readyDevice(BluetoothConnectListener listener) {
    super.readyDevice(listener);
    startBatteryTimer(60000L);
  }


  /**
   * startWith(0) reads the battery at once, then interval repeats every duration ms: with 60000
   * the reads happen at 0, 60 s, 120 s. A duration of zero or less only stops polling.
   */
  private void startBatteryTimer(long duration) {
    stopBatteryTimer(); /* reset battery timer */
    if (duration <= 0) {
      return;
    }
    batteryDisposable = Observable.interval(duration, TimeUnit.MILLISECONDS)
            .startWith(0L)
            .flatMap(new Function<Long, ObservableSource<?>>() {
              @Override
              public ObservableSource<Object> apply(Long aLong) throws Exception {
                // Each tick queues a battery command; a failure keeps the previous batteryInfo.
                readDeviceBattery(mDevice, new Callback() {
                  @Override
                  public void onComplete(Map<String, Object> data) {
                    batteryInfo = data;
                  }

                  @Override
                  public void onError(int code, String msg) {
                    //keep old, do nothing
                  }
                });
                // The returned source completes at once, so the stream emits nothing and exists
                // only for its ticks.
                return Observer::onComplete;
              }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
  }

  /**
   * Nulling the field after dispose lets startBatteryTimer start fresh.
   */
  private void stopBatteryTimer() {
    if (batteryDisposable != null && !batteryDisposable.isDisposed()) {
      batteryDisposable.dispose();
    }
    batteryDisposable = null;
  }


  /**
   * Adapter off drops the link quietly; turning off runs onDisconnected with the current isForce,
   * failing the current command and stopping polling; the on states are ignored.
   */
  @Subscribe
  public void onBluetoothStateEvent(BluetoothStateEvent event) {
    switch (event.state) {
      case BluetoothAdapter.STATE_OFF:
        LogUtils.i(TAG, "onBluetoothStateChange for event = " + GSON.toJson(event));
        disconnectQuietly();
        break;
      case BluetoothAdapter.STATE_TURNING_ON:
        break;
      case BluetoothAdapter.STATE_ON:
        break;
      case BluetoothAdapter.STATE_TURNING_OFF:
        onDisconnected(mDevice.getId(), isForce);
        break;
    }
  }

  @Override
  public long getPatchClock() {
    return patchClock;
  }


  /**
   * Unlike disconnect, isForce is false, the status goes straight to disconnected and the listener
   * is unregistered before the control disconnects.
   */
  @Override
  public void disconnectQuietly() {
    if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTED &&
        !BluetoothUtils.isDeviceConnected(mContext, mDevice.getId())) {
        return;
    }
    if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTING) {
      return;
    }
    if (mDevice != null && StringUtils.isNotBlank(mDevice.getId()) && mBp5sControl != null) {
      isForce = false;
      mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
        DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
      realDisconnect();
    }
  }

  /**
   * Clears the queue, completes and nulls taskSubject, disposes subscriptions, shuts down the
   * scheduler, removes the device from the hub and stops timers, receivers and event-bus
   * registration; afterward the instance cannot queue tasks again.
   */
  @Override
  public void destroy() {
    deviceReady = false;
    if (mConnectStatus != BluetoothProfile.STATE_DISCONNECTED) {
      DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
    }
    mConnectStatus = BluetoothProfile.STATE_DISCONNECTING;
    mBP5Dispatcher.clear();
    if (taskSubject != null) {
        taskSubject.onComplete();
        taskSubject = null;
    }
    if (!disposables.isDisposed()) {
        disposables.dispose();
    }
    taskScheduler.shutdown();
    deviceHub.removeFromMap(mDevice);
    stopBatteryTimer();
    unregisterDataReceiver();
    unregisterSampleDataReceiver();
    mBP5Dispatcher.destroy();
    mMainHandler.removeCallbacks(mConnectRunnable);
    if (EventBusHelper.getDefault().isRegistered(this)) {
      EventBusHelper.unregister(this);
    }
  }

  @Override
  protected void removeFromDeviceTable(Device device) {
    mConnectionManager.remove(device);
  }

  /**
   * This and the real* methods below each make one control call and need mBp5sControl set; the
   * public methods check that before queuing.
   */
  private void realReadDeviceInfo() {
    mBp5sControl.getFunctionInfo();
  }

  /**
   * mmHg sends 0; any other unit sends 1.
   */
  private void realSetUnit(BP5SManager.UnitName unitName) {
    int unitKPA = 0;
    if(unitName.ordinal() == BP5SManager.UnitName.mmHg.ordinal()){
      unitKPA = 0;
    }else {
      unitKPA = 1;
    }
    mBp5sControl.setUnit(unitKPA);
  }

  private void realSetOfflineDetector(boolean isOffline) {
    mBp5sControl.setOfflineDetector(isOffline ? 1 : 0);

  }

  private void realStartMeasure() {
    mBp5sControl.startMeasure();
  }

  private void realStopMeasure() {
    mBp5sControl.interruptMeasure();
  }


  private void realReadDeviceBattery() {
    mBp5sControl.getBattery();
  }

  protected void realDeleteAllHistoryData() {
    mBp5sControl.deleteAllMemory();
  }

  protected void realGetOfflineData() {
    mBp5sControl.getOfflineData();
  }

  protected void realGetOfflineDataNum() {
    mBp5sControl.getOfflineNum();
  }


  /**
   * Maps a request type to its control call; an unknown type does nothing, as do 5003 and 5006
   * when their param is missing.
   */
  protected void realExecute(BP5CommandRequest commandRequest) {
    if (commandRequest.getType() == 5001) {
      realStartMeasure();
    } else if (commandRequest.getType() == 5002) {
      realReadDeviceInfo();
    } else if (commandRequest.getType() == 5003) {
      if (commandRequest.getParams().get("unitName") != null) {
        realSetUnit((BP5SManager.UnitName) commandRequest.getParams().get("unitName"));
      }
    } else if (commandRequest.getType() == 5004) {
      realReadDeviceBattery();
    } else if (commandRequest.getType() == 5005) {
      realDeleteAllHistoryData();
    } else if (commandRequest.getType() == 5006) {
      if (commandRequest.getParams().get("isOffline") != null) {
        realSetOfflineDetector((Boolean) commandRequest.getParams().get("isOffline"));

      }
    } else if (commandRequest.getType() == 5007) {
      realGetOfflineDataNum();
    } else if (commandRequest.getType() == 5008) {
      realGetOfflineData();
    } else if (commandRequest.getType() == 5009) {
      realStopMeasure();
    }else if (commandRequest.getType() == 5010){
      realGetOfflineDataNum();
    }

  }


}
