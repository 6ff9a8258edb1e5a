/*
 * Runs the connection setup, periodic polling and history-file sync for one BLE device model.
 * After the RSSI read, onReadyTo wires incoming notifications into the subject and enables
 * notifications. Three steps follow, each started only when the previous one succeeds:
 * initDeviceInfo sends a type 20 request, setTimeParameter sends a type 22 request, and
 * doCheckmeSampleOperations validates the device. readyCheckmeDevice then syncs history files
 * before startTimers begins polling. The two disposables, the interval fields and the two allow
 * flags are shared by the setters, the timers and the sync callbacks. Incoming bytes are paired
 * with the dispatcher's current command in handleDataReceived.
 */
package com.brirotro.sdk.base;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.handler.CheckmeO2_VitalBleManager;
import com.brirotro.sdk.base.handler.DataReceiveHandler;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.base.CommandFactory_CheckmeO2;
import com.brirotro.sdk.command.checkmeo2.file.FileSynchronizer;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.O2File;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.LogCommon;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

public class DeviceMaster_Checkme_O2 extends DeviceMaster {

  private static final String TAG = "DeviceMaster_Checkme_O2";

  /**
   * Only the accessors at the end of the class read or write this value.
   */
  private int lastWaveFormValue;
  /**
   * The default is 40,000 ms between type 20 polls; setDeviceInfoSyncInterval replaces it.
   */
  private long deviceInfoSyncInterval = 40 * 1000;
  /**
   * The default is 4,000 ms. doCheckmeSampleOperations overwrites it from the device extras, and
   * setRTSWaveFormDataInterval replaces it with any value of 500 ms or more.
   */
  private long rtsInterval = 4 * 1000;
  /**
   * Each handle is null whenever its timer is stopped, so a stop can safely run again.
   */
  private Disposable deviceInfoDisposable;
  private Disposable rtsDisposable;
  /**
   * This is set true on the first successful type 20 result and is not cleared anywhere in this
   * class, so listener.onConnected fires at most once per instance.
   */
  private boolean isConnected;
  private boolean allowRegularReadBattery = true;
  private boolean allowRegularReadHistoryData = true;
  /**
   * Field initializers run after the super constructor returns, so this receives the mDevice that
   * DeviceMaster has already assigned.
   */
  private FileSynchronizer synchronizer = new FileSynchronizer(mDevice);
  /**
   * These hold the advertised name and the serial-suffixed name. onDisconnected uses both to
   * decide which name the listener sees and which name the device keeps.
   */
  private String mRealDeviceName, mNewDeviceName;

  CommandFactory_CheckmeO2 mCommandFactory;
  CommandDispatcher mCommandDispatcher;
  DataReceiveHandler mDataReceiveHandler;

  public DeviceMaster_Checkme_O2(Context context, DeviceHub deviceHub, Device device) {
    super(context, deviceHub, device);

    // The synchronizer holds a reference back to this master.
    synchronizer.setDeviceMaster(this);

    mCommandFactory = new CommandFactory_CheckmeO2();
    mDataReceiveHandler = new CheckmeO2_VitalBleManager(this.mDevice, this.delegate);
    mCommandDispatcher = new CommandDispatcher();
  }

  @Override
  public void destroy() {
    // The timers are stopped before super.destroy because their interval subscriptions would
    // otherwise keep issuing commands after teardown.
    stopDeviceInfoTimer();
    stopRTSWaveFormDataTimer();
    super.destroy();
  }

  @Override
  protected void readRssi(BluetoothConnectListener listener, BleConnectOptions options) {
    // Success and failure both continue to onReadyTo, so a failed RSSI read never blocks
    // connection setup.
    readRemoteRssi(new Callback() {
      @Override
      public void onComplete(Map<String, Object> result) {
        // Only an Integer value is stored; an absent key or another type leaves the previous RSSI
        // in place.
        if (result.get("rssi") != null && (result.get("rssi") instanceof Integer)) {
          Integer rssi = (Integer) result.get("rssi");
          mDevice.setRssi(rssi);
        }
        DeviceMaster_Checkme_O2.this.onReadyTo(listener, options);
      }

      @Override
      public void onError(int error, String msg) {
        DeviceMaster_Checkme_O2.this.onReadyTo(listener, options);
      }
    });
  }

  private void onReadyTo(BluetoothConnectListener listener, BleConnectOptions options) {
    mBleManager.registDataListener(mDevice.getId(), new BleManager.DataReceiver() {
      @Override
      public void onDataReceive(CharacteristicChangedEvent event) {
        // The field is copied once so the null check and onNext act on the same reference.
        Subject<CharacteristicChangedEvent> current = subject;
        if (current != null) {
          current.onNext(event);
        }
      }
    });
    if (mDataReceiveHandler != null) {
      // The handler is reset before notifications are enabled, so it is reset before any new
      // notification bytes can reach it.
      mDataReceiveHandler.resetState();
    }
    enableNotification(new NotifyRequest.NotifyChangeListener() {
      @Override
      public void onComplete(boolean success) {
        if (listener != null) {
          listener.onEnableNotify(DeviceMaster_Checkme_O2.this.mDevice);
        }
        LogUtils.i("BluetoothConnectListener#onEnableNotify()");
        DeviceMaster_Checkme_O2.this.initDeviceInfo(listener, options);
      }

      @Override
      public void onError(int error, String msg) {
        disconnectQuietly();
        if (listener != null) {
          listener.onError(mDevice, error, msg);
        }
      }
    });
  }

  protected void doCheckmeSampleOperations(BluetoothConnectListener listener,
      BleConnectOptions options, Map<String, Object> data) {
    // This check reads the extras that the type 20 result merged into the device. Failing it
    // disconnects and reports error 3301.
    if (!BaseCommand.isDeviceValid(mDevice.getExtras())) {
      LogUtils.i("BluetoothConnectListener#onError(Incompatible Device: " + mDevice.getName() + ")");

      disconnectQuietly();
      if (listener != null) {
        listener.onError(mDevice, 3301,
            "Incompatible Device");
      }
      return;
    }
    rtsInterval = BaseCommand.getRTSWaveFormDataIntervalTime(mDevice.getExtras());
    // Posting with a 0 ms delay runs readyCheckmeDevice on a later turn of the main handler's
    // thread, not inside the command callback.
    mMainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        readyCheckmeDevice(listener, data);
      }
    }, 0);
  }

  @Override
  public void connect(BleConnectOptions options, BluetoothConnectListener listener) {
    // Only an exact name match is rejected, with error 4043. super.connect is never reached for
    // that device.
    if (mDevice.getName().equals("O2 Updater")) {
      listener.onError(mDevice, 4043,
          "It's an Checkme O2 OTA device, please call startOTA first of all.");
      return;
    }
    super.connect(options, listener);
  }

  private void initDeviceInfo(final BluetoothConnectListener listener, final BleConnectOptions options) {
    // The result of this request carries the device info, including SN and FileList, and is merged
    // into the device extras.
    CommandRequest initRequest = new CommandRequest.Builder() //
        .setType(20) //
        .build();
    RealCommand initCommand = mCommandFactory.createCommand(mDevice, initRequest,
        new Callback() {

          @Override
          public void onComplete(Map<String, Object> result) {
            mDevice.putExtras(result);
            mDevice.setModel(DeviceModel.Checkme_O2);

            final String sn = (String) result.get("SN");
            mDevice.setSn(sn);

            // replace the last four characters of the device name with the serial number
            mRealDeviceName = mDevice.getName();
            // For example, name "ABCD1234" and sn "5678" give substring(0, 4) = "ABCD" plus
            // "5678", which is "ABCD5678". If the name already ends with sn, mNewDeviceName keeps
            // its previous value.
            if (!mRealDeviceName.endsWith(sn)) {
              mNewDeviceName = mRealDeviceName.substring(0, mRealDeviceName.length() - 4) + sn;
              mDevice.setName(mNewDeviceName);
            }

            if (listener != null && !isConnected) {
              isConnected = true;
              listener.onConnected(mDevice);
            }

            // The type 20 result travels on as data for validation and file sync. Once the
            // connection is reported, the listener also hears about any failure in the later steps
            // through onError.
            setTimeParameter(listener, options, result);
          }

          @Override
          public void onError(int error, String msg) {
            disconnectQuietly();
            if (listener != null) {
              listener.onError(mDevice, error, msg);
            }
          }
        });
    DeviceCommandHelper.getInstance().internalExecute(initCommand);
  }

  private void setTimeParameter(final BluetoothConnectListener deviceInfoListener,
      final BleConnectOptions options, final Map<String, Object> data) {
    // The request sends the current epoch milliseconds under "SetTIME". Its own result is ignored;
    // only success matters, and the earlier device-info map is passed forward.
    CommandRequest setTimeRequest = new CommandRequest.Builder() //
        .setType(22) //
        .addParam("SetTIME", System.currentTimeMillis()) //
        .build();
    RealCommand setTimeCommand = mCommandFactory.createCommand(mDevice, setTimeRequest,
        new Callback() {

          @Override
          public void onComplete(Map<String, Object> result) {
            doCheckmeSampleOperations(deviceInfoListener, options, data);
          }

          @Override
          public void onError(int error, String msg) {
            disconnectQuietly();
            if (deviceInfoListener != null) {
              deviceInfoListener.onError(mDevice, error, msg);
            }
          }
        });
    DeviceCommandHelper.getInstance().internalExecute(setTimeCommand);
  }

  /**
   * Device info and battery info are the same extras map, filled by every merged type 20 result.
   */
  public Map<String, Object> getCurrentDeviceInfo() {
    return mDevice.getExtras();
  }

  @Override
  public Map<String, Object> getCurrentBatteryInfo() {
    return mDevice.getExtras();
  }

  @Override
  public void onConnected(String macAddress) {
    // This only refreshes the name and RSSI from the scan record. The connect listener is told
    // about the connection later, in initDeviceInfo.
    Device device = ScanHub.getInstance().lookup(macAddress);
    if (device != null) {
      updateNameAndRSSI(device);
    }
    LogUtils.i(LogCommon.getPrefix(this.mDevice, this)
        + ", BluetoothConnectListener#onConnected(" + macAddress + ")");
  }

  @Override
  public void onDisconnected(String macAddress, boolean byDevice) {
    LogUtils.i(LogCommon.getPrefix(this.mDevice, this)
        + ", BluetoothConnectListener#onDisconnected(mac = " + macAddress + ", isForce = "
        + byDevice + ")");
    if (byDevice) {
      removeFromDeviceTable(mDevice);
    }
    // destroy stops both timers before the listener is notified, so no poll runs during the
    // callback.
    destroy();
    if (listener != null) {
      // The listener sees the serial-suffixed name. The device then goes back to its advertised
      // name, so the next initDeviceInfo compares the advertised name with the serial again.
      if (!TextUtils.isEmpty(mNewDeviceName)) {
        mDevice.setName(mNewDeviceName);
      }
      listener.onDisconnected(this.mDevice, byDevice);
    }

    if (!TextUtils.isEmpty(mRealDeviceName)) {
      mDevice.setName(mRealDeviceName);
    }
  }

  @Override
  public void execute(final RealCommand command) {
    // The dispatcher is attached before dispatch. handleDataReceived pairs incoming bytes with
    // this same dispatcher's current command.
    command.setDispatcher(mCommandDispatcher);
    mCommandDispatcher.dispatch(command);
  }

  @Override
  protected void handleDataReceived(Device device,
      BluetoothGattCharacteristic characteristic, byte[] data) {
    if (this.mDataReceiveHandler == null) {
      return;
    }

    // Every received packet also triggers an RSSI read.
    readRssi();
    mDataReceiveHandler.handleDataReceived(this, mCommandDispatcher.getCurrentCommand(), data);
  }

  @Override
  public void disableNotification(Callback callback, boolean block) {
    // disableNotification and enableNotification must use the same service and characteristic UUID
    // pair.
    this.disableNotification(callback, UUID.fromString("14839ac4-7d7e-415c-9a42-167340cf2339"),
        UUID.fromString("0734594A-A8E7-4B1A-A6B1-CD5243059A57"), block);
  }

  @Override
  public void enableNotification(NotifyRequest.NotifyChangeListener listener, boolean block) {
    this.enableNotification(listener, UUID.fromString("14839ac4-7d7e-415c-9a42-167340cf2339"),
        UUID.fromString("0734594A-A8E7-4B1A-A6B1-CD5243059A57"), block);
  }

  /**
   * There is no lower bound here. A value of 0 or less stops the poll timer, but only while
   * battery reads are allowed; otherwise the value is just stored.
   */
  public void setDeviceInfoSyncInterval(long millis) {

    this.deviceInfoSyncInterval = millis;
    startDeviceInfoTimer(deviceInfoSyncInterval);
  }

  public void setRTSWaveFormDataInterval(long millis) {

    // For example, 300 is logged and ignored, so the old interval and timer stay in place, while
    // 500 is accepted and restarts the timer.
    if (millis < 500) {
      LogUtils.e(TAG, LogCommon.getPrefix(this.mDevice, this)
          + ",interval cannot be less than 500 milliseconds");
    } else {
      this.rtsInterval = millis;
      startRTSWaveFormDataTimer(this.rtsInterval);
    }
  }

  /**
   * 默认为开启，如果关闭，则关闭对应的定时请求电池信息的时间规则
   *
   * @param flag 是否允许定时读取电池信息
   */
  public void setWhetherAllowRegularReadBattery(boolean flag) {

    LogUtils.d(TAG, LogCommon.getPrefix(this.mDevice, this) + "， allow read battery data: "
        + flag);
    // The timer is stopped before the flag changes, because startDeviceInfoTimer returns early
    // without stopping anything when the flag is false.
    stopDeviceInfoTimer();
    this.allowRegularReadBattery = flag;
    startDeviceInfoTimer(deviceInfoSyncInterval);
  }

  /**
   * 默认为开启，如果关闭，则关闭对应的定时请求历史数据的时间规则<br/>
   *
   * @param flag 是否允许定时读取历史 数据
   */
  public void setWhetherAllowRegularReadHistoryData(boolean flag) {
    LogUtils.d(TAG, LogCommon.getPrefix(this.mDevice, this) + "， allow read history data: "
        + flag);
    // Running timers are not affected. The flag is read at the next startSyncFile or
    // syncFileAndFactoryReset call.
    this.allowRegularReadHistoryData = flag;
  }

  private void startDeviceInfoTimer(long interval) {

    // The flag check comes before the stop, so with battery reads disallowed any existing timer is
    // left untouched.
    if (!allowRegularReadBattery) return;
    this.stopDeviceInfoTimer();
    if (interval <= 0) {
      return;
    }

    // Observable.interval emits its first tick one full interval after subscribing, on RxJava's
    // computation scheduler by default. Each tick sends a type 20 request and returns a source
    // that completes at once, so ticks do not wait for replies.
    deviceInfoDisposable = Observable.interval(interval, TimeUnit.MILLISECONDS)
        .flatMap(new Function<Long, ObservableSource<?>>() {
          @Override
          public ObservableSource<?> apply(Long aLong) throws Exception {

            CommandRequest deviceInfoRequest = new CommandRequest.Builder() //
                .setType(20) //
                .build();
            VitalClient.getInstance().execute(mDevice, deviceInfoRequest, new Callback() {
              @Override
              public void onComplete(Map<String, Object> result) {
                mDevice.putExtras(result);
                if (dataReceiveListener != null) {
                  dataReceiveListener.onDeviceInfoUpdate(mDevice, result);
                }
                // FileList is split on commas, so "a,b" gives ["a", "b"]. Sync and reset start
                // only if fetchValidFileNameList keeps at least one of those names.
                final String[] fileNames = ((String) result.get("FileList")).split(",");
                final String[] validFileNames = FileSynchronizer.fetchValidFileNameList(mDevice, fileNames);
                if (validFileNames.length > 0) {
                  syncFileAndFactoryReset(result);
                }
              }

              @Override
              public void onError(int error, String msg) {
                LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_Checkme_O2.this) + ", code = %s, msg = %s", error, msg);
              }
            });
            // source that completes immediately
            return io.reactivex.Observer::onComplete;
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
  }

  private void startRTSWaveFormDataTimer(long interval) {
    stopRTSWaveFormDataTimer();
    if (interval <= 0) {
      return;
    }
    // A type 27 request is sent on every tick. This timer ignores both allow flags, and only
    // replies are handled; errors fall to Callback's default.
    rtsDisposable = Observable.interval(interval, TimeUnit.MILLISECONDS)
        .flatMap(new Function<Long, ObservableSource<?>>() {
          @Override
          public ObservableSource<?> apply(Long aLong) throws Exception {

            CommandRequest deviceInfoRequest = new CommandRequest.Builder() //
                .setType(27) //
                .build();
            VitalClient.getInstance().execute(mDevice, deviceInfoRequest, new Callback() {
              @Override
              public void onComplete(Map<String, Object> result) {

                if (mDataReceiveHandler != null) {
                  result.put(DataType.DataKey.battery, result.get(DataType.DataKey.battery));
                  ((CheckmeO2_VitalBleManager) mDataReceiveHandler).handleRealTimeData(result);
                }
              }
            });

            // source that completes immediately
            return io.reactivex.Observer::onComplete;
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
  }

  private void stopDeviceInfoTimer() {

    if (deviceInfoDisposable != null && !deviceInfoDisposable.isDisposed()) {
      deviceInfoDisposable.dispose();
    }
    // The field is set to null in every case, so later null checks and restarts see a stopped
    // timer.
    deviceInfoDisposable = null;
  }

  private void stopRTSWaveFormDataTimer() {
    if (rtsDisposable != null && !rtsDisposable.isDisposed()) {
      rtsDisposable.dispose();
    }
    rtsDisposable = null;
  }

  protected void readyCheckmeDevice(BluetoothConnectListener deviceInfoListener, final Map<String, Object> data) {
    // readyDevice runs on the calling thread. The reporting and sync below run on the io scheduler
    // once subscribed.
    super.readyDevice(deviceInfoListener);
    Completable.create(emitter -> {
          if (dataReceiveListener != null) {
            dataReceiveListener.onDeviceInfoUpdate(mDevice, data);
          }
          LogUtils.d(TAG, LogCommon.getPrefix(mDevice, this) + ", startSyncFile");
          startSyncFile(data);
        }).subscribeOn(Schedulers.io())
        .subscribe();
  }

  private void startTimers() {
    // The poll timer still obeys allowRegularReadBattery, while the real-time timer always starts
    // when its interval is positive.
    startDeviceInfoTimer(deviceInfoSyncInterval);
    startRTSWaveFormDataTimer(rtsInterval);
  }

  private void startSyncFile(Map<String, Object> data) {

    // With history reads disabled, polling starts at once. Otherwise the timers start only from
    // onNewFileNotFound or onLastFileSyncComplete.
    if (!allowRegularReadHistoryData) {
      startTimers();
      return;
    }

    synchronizer.syncFileWithDeviceInfo(
        data,
        new Callback() {
        },
        new FileSynchronizer.ISyncAction() {
          @Override
          public void onFileSyncStart() {
            LogUtils.i("DeviceMaster_Checkme_O2", LogCommon.getPrefix(mDevice, DeviceMaster_Checkme_O2.this) + ", Connect FileSync onFileSyncStart");
          }

          @Override
          public void onStartGetDeviceInfo(Map<String, Object> result) {
            String deviceFileList = (String) result.get("FileList");
            LogUtils.i("DeviceMaster_Checkme_O2", LogCommon.getPrefix(mDevice, DeviceMaster_Checkme_O2.this) + ", Connect FileSync onStartGetDeviceInfo: " + deviceFileList);

            if (dataReceiveListener != null) {
              dataReceiveListener.onDeviceInfoUpdate(mDevice, result);
            }
          }

          @Override
          public void onNewFileFound(String[] files) {

          }

          @Override
          public void onNewFileNotFound() {
            LogUtils.i("DeviceMaster_Checkme_O2", LogCommon.getPrefix(mDevice, DeviceMaster_Checkme_O2.this) + ", Connect FileSync onNewFileNotFound");
            startTimers();
          }

          @Override
          public void onFileSyncComplete(O2File file) {
            LogUtils.i("DeviceMaster_Checkme_O2", LogCommon.getPrefix(mDevice, DeviceMaster_Checkme_O2.this) + ", Connect FileSync onFileSyncComplete: " + file.fileName);
          }

          @Override
          public void onLastFileSyncComplete(O2File file) {
            LogUtils.i("DeviceMaster_Checkme_O2", LogCommon.getPrefix(mDevice, DeviceMaster_Checkme_O2.this) + ", Connect FileSync onLastFileSyncComplete: size = " + file.spo2History.size());
            // Devices with these two name prefixes go straight to polling. For other names the
            // reset request is sent and startSyncFile does not start the timers.
            if (mDevice.getName().startsWith("O2M") || mDevice.getName().startsWith("BabyO2")) {
              startTimers();
            } else {
              doFactoryReset();
            }
          }

          @Override
          public void onAllFileSyncComplete(List<O2File> openFiles) {
            LogUtils.i("DeviceMaster_Checkme_O2", LogCommon.getPrefix(mDevice, DeviceMaster_Checkme_O2.this) + ", Connect FileSync onAllFileSyncComplete");
          }
        });
  }

  private void syncFileAndFactoryReset(final Map<String, Object> result) {

    // With history disabled, the sync is skipped and no reset request is sent.
    if (!allowRegularReadHistoryData) {
      return;
    }

    // This path is reached from the poll timer. The sync runs on the io scheduler and resets the
    // device once every file has synced.
    Completable.create(emitter -> {
          synchronizer.syncFileWithDeviceInfo(
              result,
              new Callback() {
              },
              new FileSynchronizer.ISyncAction() {
                @Override
                public void onAllFileSyncComplete(List<O2File> openFiles) {
                  doFactoryReset();
                }
              });
        })
        .subscribeOn(Schedulers.io())
        .subscribe();
  }

  private void doFactoryReset() {
    // The same two name prefixes are exempt here, so the type 24 request is only sent for other
    // names.
    if (mDevice.getName().startsWith("O2M") || mDevice.getName().startsWith("BabyO2")) {
      return;
    }

    CommandRequest rebootRequest = new CommandRequest.Builder() //
        .setType(24) //
        .build();
    VitalClient.getInstance().execute(mDevice, rebootRequest, new Callback() {
      @Override
      public void onComplete(Map<String, Object> result) {
        LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_Checkme_O2.this) + ", do factory reset");
      }
    });
  }

  /**
   * Callers share the single synchronizer instance that this master uses.
   */
  public FileSynchronizer getSynchronizer() {
    return synchronizer;
  }

  public int getLastWaveFormValue() {
    return lastWaveFormValue;
  }

  public void setLastWaveFormValue(int lastWaveFormValue) {
    this.lastWaveFormValue = lastWaveFormValue;
  }
}
