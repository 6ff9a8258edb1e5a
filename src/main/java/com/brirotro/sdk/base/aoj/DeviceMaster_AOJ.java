/*
 * Connects an AOJ device to the SDK's DeviceMaster lifecycle through the DeviceManager singleton.
 * connect registers a BleDeviceInfo with DeviceManager, subscribes mDataCallback and arms a
 * timeout on mMainHandler. mDataCallback maps each ConnectState to the connecting, connected,
 * ready, failure and disconnect hooks, stores device info and hands records to onDataParse.
 * Commands are queued through execute into mAOJDispatcher, and realExecute turns a request type
 * into a setting sent through DeviceManager. The send callbacks report back to the dispatcher's
 * current command through onComplete and onError, and destroy undoes connect's registrations and
 * clears the dispatcher.
 */
package com.brirotro.sdk.base.aoj;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.ScanHub;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.bp5s.ResultEnum;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import manager.DataCallback;
import manager.DeviceManager;
import manager.SettingCallback;

import app.ble.BleDeviceInfo;
import app.ble.ConnectState;
import app.ble.DeviceInfoBase;
import app.ble.DeviceType;
import app.ble.RecordParser;
import app.ble.SyncState;

import java.util.Map;

import device.protocol.ConfigSetting;
import device.protocol.ConfigType;
import device.protocol.RemoveSetting;
import device.protocol.SyncSetting;

import device.oximeter.OximeterParams;
import device.oximeter.OximeterSetting;

import device.ahtemp.CommandCode;
import device.ahtemp.Mode;
import device.ahtemp.SettingCommand;

public class DeviceMaster_AOJ extends DeviceMaster {

  private static final String TAG = "DeviceMaster_AOJ";
  /**
   * Holds the latest info delivered through getDeviceInfo; connect builds its own local
   * BleDeviceInfo and does not set this field.
   */
  protected BleDeviceInfo mBTDeviceInfo;
  // 0: initial, 1: connecting, 2: connected
  protected volatile int mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
  /**
   * Set only by disconnect and cleared by onConnected, so a Disconnect state reaches
   * onDisconnected as user-initiated only after an explicit disconnect call.
   */
  protected boolean mUserDisconnected = false;
  /**
   * At most one timeout from this object is pending, because connect removes the previous runnable
   * before posting a new one.
   */
  private Runnable mConnectRunnable;
  /**
   * Registered by connect through startDataReceiving and unregistered by destroy; it is the only
   * path by which device events reach this class.
   */
  private DataCallback mDataCallback = new DataCallback() {
    @Override
    public void onDeviceDataUpdate(String devMac, RecordParser iDeviceData) {
      LogUtils.i(TAG,
          LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this) + ", onDeviceInfoUpdate, devMac="
              + devMac + ", IDeviceData = " + iDeviceData.toString());
      // Records go to the onDataParse hook, which does nothing in this class.
      onDataParse(iDeviceData);
    }

    @Override
    public void onDeviceInfoUpdate(String broadcastId, BleDeviceInfo mBTDeviceInfo) {
      LogUtils.i(TAG,
          LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this) + ", onDeviceInfoUpdate, broadcastId="
              + broadcastId + ", BTDeviceInfo = " + mBTDeviceInfo.toString());
      // The parameter shadows the field of the same name, so getDeviceInfo must assign it with
      // this. to keep it.
      getDeviceInfo(broadcastId, mBTDeviceInfo);
    }

    @Override
    public void onStateChanged(String devMac, ConnectState connectState) {
      // GattConnected, not ConnectSuccess, triggers onConnected and therefore cancels the timeout;
      // states not listed here are ignored.
      if (connectState == ConnectState.Connecting) {
        onConnecting(mDevice.getId());
      } else if (connectState == ConnectState.GattConnected) {
        onConnected(mDevice.getId());
      } else if (connectState == ConnectState.ConnectSuccess) {
        // readyDevice receives the listener stored by the last connect call.
        readyDevice(listener);
      } else if (connectState == ConnectState.ConnectFailure) {
        // Failure cancels the timeout first, so the timeout cannot report a second error for the
        // same attempt.
        mMainHandler.removeCallbacks(mConnectRunnable);
        listener.onError(mDevice, ResultEnum.AOJ_CONNECT_FAILURE.code, ResultEnum.AOJ_CONNECT_FAILURE.msg);
      } else if (connectState == ConnectState.Disconnect) {
        // The flag tells onDisconnected whether disconnect was called, as opposed to the link
        // dropping.
        onDisconnected(mDevice.getId(),mUserDisconnected);
      } else if(connectState == ConnectState.RequestDisconnect) {
        onDisConnecting(mDevice.getId(), true);
      }
    }
  };
  /**
   * The dispatcher receives this master at construction and is cleared and destroyed in destroy.
   */
  protected AOJDispatcher mAOJDispatcher = new AOJDispatcher(this);

  /**
   * Copies five fields of the reported info into the device's extra info under fixed keys, then
   * keeps the info object itself.
   */
  protected void getDeviceInfo(String broadcastId, BleDeviceInfo mBTDeviceInfo) {
    mDevice.putExtraInfo("sn", mBTDeviceInfo.getDeviceSn());
    mDevice.putExtraInfo("fwVersion", mBTDeviceInfo.getFirmwareVersion());
    mDevice.putExtraInfo("hwVersion", mBTDeviceInfo.getHardwareVersion());
    mDevice.putExtraInfo("softwareVersion", mBTDeviceInfo.getSoftwareVersion());
    mDevice.putExtraInfo("manufacturer", mBTDeviceInfo.getManufactureData());
    this.mBTDeviceInfo = mBTDeviceInfo;
  }

  protected void onDataParse(RecordParser iDeviceData) {
  }

  /**
   * Only logs each callback outcome; unlike pushSettingNoRespond it never calls onComplete or
   * onError, so the dispatcher's current command is not finished by this send.
   */
  protected void pushSetting(DeviceInfoBase _setting) {
    DeviceManager.getInstance().sendSetting(mDevice.getId(), _setting, new SettingCallback() {
      @Override public void onDataUpdate(Object obj) {
        super.onDataUpdate(obj);
        LogUtils.i(TAG,
            LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this) + ", push setting onDataUpdate, " + GSON.toJson(
                obj));
      }

      @Override public void onFailure(int errorCode) {
        super.onFailure(errorCode);
        LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this) + ", push " + _setting.toString()
            + " setting error: " + errorCode);
      }

      @Override public void onProgressUpdate(String broadcastId, int progress) {
        super.onProgressUpdate(broadcastId, progress);
        LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this)
            + ", push setting onProgressUpdate, "
            + broadcastId
            + "   , "
            + progress);
      }

      @Override public void onStateChanged(String broadcastId, int state, int type) {
        super.onStateChanged(broadcastId, state, type);
        LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this)
            + ", push setting onStateChanged, "
            + broadcastId
            + "   , "
            + state
            + "  , "
            + type);
      }

      @Override public void onSuccess(String broadcastId) {
        super.onSuccess(broadcastId);
        LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this) + ", push " + _setting.toString()
            + " setting success, device id: " + broadcastId);
      }
    });
  }
  
  /**
   * Finishes the dispatcher's current command from the send result: success calls onComplete with
   * null, and failure forwards the error code to onError.
   */
  protected void pushSettingNoRespond(DeviceInfoBase _setting) {
    DeviceManager.getInstance().sendSetting(mDevice.getId(), _setting, new SettingCallback() {

      @Override public void onFailure(int errorCode) {
        super.onFailure(errorCode);
        LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this) + ", push " + _setting.toString()
            + " setting error: " + errorCode);
        DeviceMaster_AOJ.this.onError(errorCode,"aoj error code = " + errorCode);
      }

      @Override public void onSuccess(String broadcastId) {
        super.onSuccess(broadcastId);
        LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this) + ", push " + _setting.toString()
            + " setting success, device id: " + broadcastId);
        DeviceMaster_AOJ.this.onComplete(null);
      }
    });
  }

  public DeviceMaster_AOJ(Context context, DeviceHub deviceManager, Device device) {
    super(context, deviceManager, device);
  }

  /**
   * True only when a sync is running and this device's connection is already successful; connect
   * uses it to skip a redundant connect.
   */
  private boolean checkConnection() {
    SyncState mSyncState = DeviceManager.getInstance().getSyncState();
    ConnectState mConnectState = DeviceManager.getInstance().getConnectState(mDevice.getId());
    return mSyncState == SyncState.Syncing && mConnectState == ConnectState.ConnectSuccess;
  }

  @Override
  public void connect(BleConnectOptions bleConnectOptions,
      BluetoothConnectListener bluetoothConnectListener) {
    // Returning here leaves the previous options and listener in place and fires no callback.
    if (checkConnection()) {
      return;
    }
    // The listener must be stored before onStart, because onStart reports through it.
    this.options = bleConnectOptions;
    this.listener = bluetoothConnectListener;
    onStart(mDevice.getId());
    BleDeviceInfo mBTDeviceInfo = new BleDeviceInfo();
    mBTDeviceInfo.setMacAddress(mDevice.getId());
    mBTDeviceInfo.setDeviceName(mDevice.getName());
    // A model other than these three leaves the device type unset on the info passed to addDevice.
    if (mDevice.getModel() == DeviceModel.AOJ_O2) {
      mBTDeviceInfo.setDeviceType(DeviceType.Oximeter.getCode());
    } else if (mDevice.getModel() == DeviceModel.AOJ_BP) {
      mBTDeviceInfo.setDeviceType(DeviceType.BloodPressureMeter.getCode());
    } else if (mDevice.getModel() == DeviceModel.AOJ_TEMP)
    {
      mBTDeviceInfo.setDeviceType(DeviceType.Thermometer.getCode());
    }
    // Any ongoing sync reports a connect failure and returns here after onStart has already fired:
    // no device is added, no data callback is registered and no timeout is armed.
    if(DeviceManager.getInstance().getSyncState() == SyncState.Syncing){
      if (listener != null) {
        listener.onError(mDevice, ResultEnum.AOJ_CONNECT_FAILURE.code, ResultEnum.AOJ_CONNECT_FAILURE.msg);
      }
      return;
    }
    // The device has to be added before data receiving starts, so that state callbacks for it can
    // arrive through mDataCallback.
    DeviceManager.getInstance().addDevice(mBTDeviceInfo);
    DeviceManager.getInstance().startDataReceiving(mDataCallback);
    if (null != mConnectRunnable) {
      mMainHandler.removeCallbacks(mConnectRunnable);
    }
    mConnectRunnable = new Runnable() {
      @Override public void run() {
        // The timeout reports 3105 and tears everything down; onConnected, a connect failure and
        // destroy are the only places that cancel it.
        DeviceMaster_AOJ.this.onError(mDevice.getId(), 3105,
            "connect timeout");
        DeviceMaster_AOJ.this.destroy();
      }
    };
    // The delay comes straight from the caller's options, for example a 10000 ms connect timeout
    // fires ten seconds after this post unless it is cancelled.
    mMainHandler.postDelayed(mConnectRunnable, bleConnectOptions.getConnectTimeout());
  }

  @Override
  public void destroy() {
    // Undoes connect in reverse: stops the callback, removes the device, cancels the timeout, then
    // empties and destroys the dispatcher before the base teardown.
    DeviceManager.getInstance().stopDataReceiving();
    DeviceManager.getInstance().removeDevice(mDevice.getId());
    mMainHandler.removeCallbacks(mConnectRunnable);
    mAOJDispatcher.clear();
    mAOJDispatcher.destroy();
    super.destroy();
  }

  @Override
  public void disconnect() {
    // The flag is set before super.disconnect and destroy so that any Disconnect state raised
    // during teardown is reported as user-initiated.
    mUserDisconnected = true;
    super.disconnect();
    destroy();
  }
  
  /**
   * Binds the command to this master's dispatcher before queueing, so the command can reach the
   * dispatcher later.
   */
  public void execute(AOJCommand command) {
    command.setDispatcher(mAOJDispatcher);
    mAOJDispatcher.enqueue(command);
  }

  protected String getDeviceType() {
    try {
      // For a name like "AB-CD_EF" the first split gives "AB" and "CD_EF", the second gives "CD",
      // and the result is "AB_CD"; a name without "-" throws on index 1, and a null name throws as
      // well, so both fall back to the model name.
      return mDevice.getName().split("-")[0] + "_" + mDevice.getName().split("-")[1].split("_")[0];
    } catch (Exception e) {
      return mDevice.getModel().name();
    }
  }

  protected void onComplete(Map<String, Object> ext) {
    // With no current command, for example when the queue is idle, the result is dropped.
    if (mAOJDispatcher.getCurrentCommand() != null) {
      mAOJDispatcher.getCurrentCommand().onComplete(ext);
    }
  }

  @Override
  public void onConnected(String s) {
    // Cancelling here ends the timeout window once GATT is connected, before ConnectSuccess
    // arrives.
    mMainHandler.removeCallbacks(mConnectRunnable);
    mConnectStatus = BluetoothProfile.STATE_CONNECTED;
    mUserDisconnected = false;
    // Uses the scan cache to refresh the name and RSSI; a device not found by the scan is left
    // unchanged.
    Device device = ScanHub.getInstance().lookup(s);
    if (device != null) updateNameAndRSSI(device);
    LogUtils.i(LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this)
        + ", BluetoothConnectListener#onConnected("
        + s
        + ")");
    // Connected and service-ready are reported together, one after the other, on the same call.
    if (listener != null) listener.onConnected(mDevice);
    if (listener != null) listener.onServiceReady(mDevice);
  }
  
  @Override public void onConnecting(String s) {
    // Records the connecting state only; the timeout posted by connect keeps running.
    mConnectStatus = BluetoothProfile.STATE_CONNECTING;
    LogUtils.i(LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this)
        + ", BluetoothConnectListener#onConnecting("
        + s
        + ")");
    if (listener != null) listener.onConnecting(mDevice);
  }

  protected void onError(int code, String msg) {
    // As with onComplete, an error that arrives with no current command is dropped.
    if (mAOJDispatcher.getCurrentCommand() != null) {
      mAOJDispatcher.getCurrentCommand().onError(code, msg);
    }
  }

  @Override
  public void onStart(String s) {
    // Guarded because onStart can be called before any connect has set a listener.
    if (listener != null) {
      listener.onStart(mDevice);
    }
  }

  protected void realExecute(AOJCommandRequest command) {
    // Each request type builds one setting and picks whether the send completes the command
    // (pushSettingNoRespond), only logs (pushSetting), or, for 5001, uses its own callback; types
    // not listed do nothing.
    switch (command.getType()) {
      case 5005:
        SettingCommand syncTime =  new SettingCommand(CommandCode.NewSyncTime);
        pushSettingNoRespond(syncTime);
        break;
      case 5001:
        SettingCommand syncData =  new SettingCommand(CommandCode.NewSyncData);
        // On success the command is completed, but on failure the error is only logged and onError
        // is not called.
        DeviceManager.getInstance().sendSetting(mDevice.getId(), syncData, new SettingCallback() {

        @Override public void onFailure(int errorCode) {
          super.onFailure(errorCode);
          LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this) + ", push " + syncData.toString()
                  + " setting error: " + errorCode);
        }

        @Override public void onSuccess(String broadcastId) {
          super.onSuccess(broadcastId);
          LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_AOJ.this) + ", push " + syncData.toString()
                  + " setting success, device id: " + broadcastId);
          DeviceMaster_AOJ.this.onComplete(null);
        }
      });
        break;
      case 5002:
        SettingCommand clearData =  new SettingCommand(CommandCode.ClearData);
        pushSettingNoRespond(clearData);
        break;
      case 5004:
        SettingCommand configMode = new SettingCommand(CommandCode.ConfigMode);
        // The mode is taken unchecked from params, so a missing "mode" key sets a null mode.
        configMode.setMode((Mode) command.params.get("mode"));
        pushSettingNoRespond(configMode);
        break;
      case 5003:
        SettingCommand queryStatus =  new SettingCommand(CommandCode.QueryStatus);
        pushSetting(queryStatus);
        break;
      case 5006:
        SettingCommand startMeasuring = new SettingCommand(CommandCode.NewStartMeasuring);
        pushSetting(startMeasuring);
        break;
      case 5007:
        OximeterSetting oximeterSettingCommand = new OximeterSetting();
        pushSetting(oximeterSettingCommand);
        break;
      case 5008:
        OximeterParams oximeterParams = new OximeterParams();
        oximeterParams.setMaxPulseRate((Integer)command.params.get("maxPulseRate"));
        // The sample rate is fixed here; only the pulse-rate limits and the minimum SpO2 come from
        // params, and a missing one unboxes null and throws.
        oximeterParams.setSampleRate(100);
        oximeterParams.setMinPulseRate((Integer)command.params.get("minPulseRate"));
        oximeterParams.setMinSpo2((Integer)command.params.get("minSpo2"));
        OximeterSetting oximeterSetting = new OximeterSetting(oximeterParams);
        pushSettingNoRespond(oximeterSetting);
        break;
      case 5009:
        ConfigSetting oximeterStartMeasure = new ConfigSetting(ConfigType.StartMeasuring);
        pushSetting(oximeterStartMeasure);
        break;
      case 5010:
        ConfigSetting oximeterStartStopMeasure = new ConfigSetting(ConfigType.StopMeasuring);
        pushSettingNoRespond(oximeterStartStopMeasure);
        break;
      case 5011:
        SyncSetting syncSetting = new SyncSetting(1);
        // user 0 means all users
        if ((Integer) command.params.get("user") == 0) {
          syncSetting.setSyncAll(true);
        } else {
          syncSetting.setUserNum((Integer) command.params.get("user"));
        }
        pushSetting(syncSetting);
        break;
      case 5012:
        RemoveSetting removeSetting = new RemoveSetting(1);
        // Mirrors the 5011 rule: user 0 removes all users, any other number removes that user; a
        // missing "user" key unboxes null and throws NullPointerException.
        if ((Integer) command.params.get("user") == 0){
          removeSetting.setRemoveAll(true);
        } else {
          removeSetting.setUserNum((Integer)command.params.get("user"));
        }
        pushSettingNoRespond(removeSetting);
        break;  
      case 5013:
        // Unlike 5011 and 5012, the user number is passed through unchanged, with no special case
        // for 0.
        ConfigSetting selectUser = new ConfigSetting(ConfigType.SwitchUser, (Integer)command.params.get("user"));
        pushSetting(selectUser);
        break;
      case 5014:
        ConfigSetting saveStatus = new ConfigSetting(ConfigType.StatusSync);
        pushSetting(saveStatus);
        break;
      case 5015:
        ConfigSetting timeSync = new ConfigSetting(ConfigType.TimeSync);
        pushSettingNoRespond(timeSync);
        break;
      case 5016:
        ConfigSetting powerOff = new ConfigSetting(ConfigType.PowerOff);
        pushSettingNoRespond(powerOff);
        break;
    }
  }
}
