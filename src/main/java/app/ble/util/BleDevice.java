/*
 * Tracks one BLE device's connection lifecycle and its retry policy. Each instance starts its own
 * HandlerThread, whose handler runs delayed ReconnectTask posts and delivers worker messages.
 * After discovery, startWorker builds a ConnectWorker for the connect mode and device type and
 * passes it that handler. Gatt state changes arrive through onStateChanged, which updates the
 * state seen by the listener and then either schedules a reconnect or reports the device finished.
 * requestDisconnect sets a flag that makes shouldRetry refuse further attempts, then closes the
 * gatt and quits the thread.
 */
package app.ble.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.ble.DeviceType;
import app.ble.Result;
import app.ble.command.SettingCommand;
import app.ble.log.LogEntry;
import app.ble.log.LogLevel;
import app.ble.manager.BleManager2;
import app.ble.text.AddressUtil;

/**
 * Android BLE device.
 */
public final class BleDevice extends DeviceBase implements Callback2, Digest {

  /**
   * Stored upper-cased by the constructor; the task classes in this package read it directly.
   */
  protected String deviceAddress;

  private BluetoothGatt gatt;
  /** gatt status. */
  private boolean refreshing;
  /**
   * Last state recorded by updateState; starts as Unknown.
   */
  private ConnectState connectionState;
  /**
   * Abnormal after an unrequested disconnect and Request after a requested one; scheduleReconnect
   * resets it to Unknown, and it is passed to the worker on disconnect.
   */
  private ManagerEvent workerStatus;
  private ConnectionOptions listener;
  private Runnable reconnectTask;
  private Runnable timeoutTask;
  /** On connect failed,times. */
  int retryCount;
  /** cannot start up automatically The retry connection? */
  private boolean disconnectRequested;
  /** Connection info. */
  private ProtocolBase connectionInfo;
  /** gatt client config. */
  private GattClientConfig clientConfig;
  /** async task handle. */
  private Handler workerHandler;
  private HandlerThread workerThread;
  private Context context;
  /** read、write、notify handler. */
  protected ConnectWorker worker;
  /**
   * Package-visible so TimeoutTask can log it; changeConnectMode replaces it.
   */
  BleAction connectMode;
  private Callback2 callback;
  private BGattService gattService;
  private BluetoothGattCallback gattCallback;
  private BluetoothDevice device;
  /**
   * Set by a disconnect state change or by the first gatt release; once it is set, closeGatt skips
   * releaseGatt.
   */
  private boolean disconnectPending;

  /** Device model.
   * @param connectionInfo Connection info.
   */
  @SuppressLint("DefaultLocale")
  public BleDevice(Context context, ProtocolBase connectionInfo, BleAction connectMode) {
    // connectionInfo and its address must be non-null, because the address is dereferenced here.
    this.connectionInfo = connectionInfo;
    this.deviceAddress = connectionInfo.getAddress().toUpperCase();
    this.reconnectTask = new ReconnectTask(this);
    this.timeoutTask = new TimeoutTask(this);
    this.context = context;

    this.workerThread = new HandlerThread(
        "WorkerHandler[" + this.deviceAddress + "]");
    // The thread has to be running before getLooper can give the handler its looper.
    this.workerThread.start();
    this.workerHandler = new WorkerHandler(this, this.workerThread.getLooper());
    this.workerThread.setPriority(Thread.MAX_PRIORITY);
    this.connectMode = connectMode;
    this.retryCount = 0;
    this.clientConfig = new GattClientConfig();
    this.worker = null;
    this.refreshing = false;
    this.gatt = null;
    this.workerStatus = ManagerEvent.Unknown;
    this.connectionState = ConnectState.Unknown;

    // Tries three lookups in turn and keeps the first non-null device; device can still be null
    // afterwards.
    device = BleManager2.getInstance().findCachedDevice(deviceAddress);
    if (device == null) {
      device = BleManager2.getInstance().getRemoteDevice(deviceAddress);
    }
    if (device == null) {
      device = BleManager2.getInstance().getDeviceByAddress(deviceAddress);
    }
  }

  /**
   * With a worker present, the worker's allowsRetry decides unless a disconnect was requested;
   * with neither, counts 0, 1 and 2 are allowed, so no worker and count 3 gives false. Every
   * result also requires Bluetooth to be enabled, and each refusal is logged.
   */
  final boolean shouldRetry(int currentTimes, String flag) {
    final boolean adapterEnabled = BleManager2.getInstance().isBluetoothEnabled();
    boolean canRetry;
    if (worker != null || isDisconnectRequested()) {
      canRetry = worker != null && !isDisconnectRequested()
          && worker.allowsRetry(currentTimes);
    } else {
      canRetry = currentTimes < 3;
    }

    canRetry = canRetry && BleManager2.getInstance().isBluetoothEnabled();
    if (!canRetry) {
      String content = "#OnReconnectFails=" + this.deviceAddress + ", count=" + this.retryCount + "[userCancel=" + isDisconnectRequested() + "]"
        + ", tag=" + flag + ", BT=" + adapterEnabled;
      writeLog(newLogEntry(this.deviceAddress, content, LogLevel.Warning_Message, null, true));
    }

    return canRetry;
  }

  /**
   * Actual connection failure.
   */
  public void onConnectionFailed() {
    // Incrementing first means scheduleReconnect takes its delayed path instead of the immediate
    // request.
    this.retryCount += 1;

    String content = "onConnectionFailed,device=" + this.deviceAddress + ", count=" + retryCount;
    writeLog(newLogEntryFor(this.deviceAddress, content, LogLevel.Warning_Message, null, true));

    scheduleReconnect(this.listener);
  }

  /**
   * Request disconnect block device.
   */
  public void requestDisconnect() {
    // Setting this first makes every later shouldRetry return false, so no reconnect follows this
    // disconnect.
    this.disconnectRequested = true;
    this.workerStatus = ManagerEvent.Request;
    updateState(this.deviceAddress, ConnectState.Disconnected);
    closeGatt(ManagerEvent.Close);
    // Quits the worker thread, after which its handler no longer runs newly posted tasks or
    // messages.
    clearWorker();
  }

  /**
   * @return Retry count,times.
   */
  public int getRetryCount() {
    return retryCount;
  }

  public void notifyListener() {
    if (listener != null) {
      listener.onDeviceFinished(this.deviceAddress, this);
    }
  }

  public GattClientConfig getClientConfig() {
    return clientConfig;
  }

  public boolean isRefreshing() {
    return this.refreshing;
  }

  /**
   * @return Device address.
   */
  public String getDeviceAddress() {
    return deviceAddress;
  }

  public boolean isDisconnectRequested() {
    return disconnectRequested;
  }

  public ConnectWorker getWorker() {
    return worker;
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  public BluetoothGattCallback getGattCallback() {
    return gattCallback;
  }

  public BleAction getConnectMode() {
    return connectMode;
  }

  public boolean isRefreshGatt() {
    return this.clientConfig != null && this.clientConfig.isRefreshGatt();
  }

  public String getAddress() {
    return this.deviceAddress;
  }

  public BluetoothGatt getGatt() {
    return this.gatt;
  }

  public boolean needsNewDevice() {
    boolean needs;
    // True when the device lookup found nothing usable, or when no gatt callback has been set yet.
    if (device != null && !TextUtils.isEmpty(device.getAddress())) {
      needs = gattCallback == null;
    } else {
      needs = true;
    }
    return needs;
  }

  public ProtocolBase getConnectionInfo() {
    return connectionInfo;
  }

  @Override
  public void onResult(String address, String msg, boolean isSuccess, Result code) {
    // Forwards to the callback last stored by sendPushMessage, replacing the given address with
    // this device's address.
    final Callback2 cb = this.callback;
    if (cb != null) {
      cb.onResult(this.deviceAddress, msg, isSuccess, code);
    }
  }

  public ConnectState getConnectionState() {
    return connectionState;
  }

  public void setGattCallback(BluetoothGattCallback gattCallback) {
    this.gattCallback = gattCallback;
  }

  public void onCallbackData(Object callbackData) {
    if (listener != null) {
      // The listener receives the normalized address, not the stored upper-cased form.
      final String address = AddressUtil.normalize(deviceAddress);
      listener.onData(address, this, callbackData);
    } else {
      LogEntry logEntry = newLogEntryFor(this.deviceAddress,
          "failed to invoked methods of callbackData,no listener."
              + callbackData, LogLevel.Warning_Message, null, true);
      writeLog(logEntry);
    }
  }

  /**
   * Start connection worker
   * @param gatt gatt
   * @param service gatt service
   */
  public void startWorker(String address, BluetoothGatt gatt, BGattService service) {
    // Kept for changeConnectMode, which rebuilds the worker against this same service.
    this.gattService = service;

    final DeviceType type = DeviceType.fromCode(connectionInfo.getTypeCode());
    this.worker = createWorker(connectMode, address, service, type);
    if (this.worker == null) {
      String content = "failed to create connection worker,undefined:" + address;
      writeLog(newLogEntryFor(address, content, LogLevel.Warning_Message, null, true));
      // In pair mode a missing worker leaves the connection open; in every other mode the device
      // disconnects.
      if (BleAction.Pair == connectMode) {
        return;
      }
      this.requestDisconnect();
      return;
    }

    final String mainServiceUuid = AddressUtil.formatUuid(
        service.getMainServiceUuid());
    String content = "#MainService=" + mainServiceUuid + "; cls=" +
        worker.getClass().getSimpleName() + "; adv=" +
        connectionInfo.getAdvertisement() + "[" + type + "]";

    writeLog(newLogEntryFor(address, content, LogLevel.Warning_Message, null, true));

    // Attaches before connecting, so the worker has the handler and this device before the attempt
    // starts with the current retryCount.
    worker.attach(this.context, workerHandler, this);
    worker.connect(this, service, retryCount);
  }

  public void onStateChanged(String address, BluetoothGatt gatt, ConnectState newState) {
    // Keeps the latest gatt so that closeGatt acts on it.
    this.gatt = gatt;

    updateState(address, newState);

    if (ConnectState.Disconnected == newState) {
      this.workerStatus = ManagerEvent.Abnormal;

      // A requested disconnect overrides the Abnormal status.
      if (isDisconnectRequested()) {
        this.workerStatus = ManagerEvent.Request;
      }

      // Marks the gatt as already disconnecting, so a later closeGatt skips releaseGatt.
      this.disconnectPending = true;

      if (this.worker == null) {
        // Both branches increment retryCount before scheduleReconnect, so a reconnect after a drop
        // is delayed rather than immediate; when retry is refused, the listener gets
        // onDeviceFinished instead.
        if (shouldRetry(this.retryCount, "onStateChanged")) {
          this.retryCount += 1;
          String logString = "send connection request again without worker" + "=[" +
              this.deviceAddress + "]" + "; count=" + this.retryCount;
          writeLog(newLogEntry(deviceAddress, logString, LogLevel.Reconnect_Message, null, true));
        } else {
          notifyListener();
          return;
        }
      } else {
        this.worker.onConnectState(this.workerStatus);

        if (!shouldRetry(this.retryCount, "onStateChanged")) {
          notifyListener();
          return;
        }

        this.retryCount += 1;
      }

      scheduleReconnect(this.listener);
    }
  }

  public void updateState(String address, ConnectState state) {
    // A repeated Disconnected is only logged, so the listener is not told twice.
    if (ConnectState.Disconnected == this.connectionState && ConnectState.Disconnected == state) {
      String debugMsg = ">> onStateChanged=" + state + ", currentState=" +
          this.connectionState + ", forDevice=" + this.deviceAddress;
      writeLog(newDebugEntry(debugMsg, 1));
      return;
    }

    // A disconnect while the state is still Unknown or Connecting is recorded but hidden from the
    // listener as long as a retry is allowed; otherwise it falls through and is reported.
    if (ConnectState.Disconnected == state &&
        (ConnectState.Unknown == this.connectionState ||
            ConnectState.Connecting == this.connectionState)) {
      this.connectionState = state;

      if (shouldRetry(this.retryCount, "#OnStateChangedCallback")) {
        String content = "#OnStateChanged.Masking = " + state + ",count=" + retryCount;
        LogEntry logEntry = newLogEntryFor(
            this.deviceAddress, content, LogLevel.Warning_Message, null, true);
        writeLog(logEntry);
        return;
      }
    }

    this.connectionState = state;

    // Example: aa:bb:cc:dd:ee:ff reaches the listener as AABBCCDDEEFF.
    address = address != null ? address.toUpperCase().replace(":", "") : null;

    final ConnectionOptions src = listener;
    if (src != null) {
      src.onStateChanged(address, state, this);
    }
  }

  public void sendPushMessage(SettingCommand command, Callback2 callback) {
    if (command == null) {
      return;
    }

    // Stored even when the send does not happen, so later onResult calls go to this callback.
    this.callback = callback;
    String workerName = "NULL";
    if (worker != null) {
      workerName = this.worker.getClass().getSimpleName();
    }

    // The worker must be a MessageWorker here; any other worker type makes the cast throw
    // ClassCastException.
    if (connectionState == ConnectState.ConnectSuccess
        && worker != null) {
      MessageWorker pushWorker = (MessageWorker) worker;
      pushWorker.sendPush(command);
      return;
    }

    LogEntry logEntry = newLogEntryFor(null,
        "failed to send push msg to device=" + this.deviceAddress +
            "[" + workerName + "]" + ", not connect=" + connectionState,
        LogLevel.Warning_Message, null, true);
    writeLog(logEntry);
  }

  public void changeConnectMode(BleAction connectMode,
      ConnectionOptions listener) {
    String content = "update connect mode=" + this.connectMode
        + ", to=" + connectMode;
    writeLog(newLogEntryFor(this.deviceAddress, content, LogLevel.Warning_Message, null, true));

    // Requires an earlier startWorker, because gattService is read below for its main service
    // UUID; unlike startWorker, a missing worker causes a disconnect in every mode.
    this.listener = listener;
    this.connectMode = connectMode;
    updateState(this.deviceAddress, ConnectState.Connecting);

    final DeviceType type = DeviceType.fromCode(connectionInfo.getTypeCode());
    this.worker = createWorker(this.connectMode, this.deviceAddress, this.gattService, type);
    if (this.worker == null) {
      String tag = "failed to create connection worker,undefined:" + this.deviceAddress;
      LogEntry logEntry = newLogEntryFor(this.deviceAddress,
          tag, LogLevel.Warning_Message, null, true);
      writeLog(logEntry);
      this.requestDisconnect();
      return;
    }

    String mainService = AddressUtil.formatUuid(gattService.getMainServiceUuid());
    content = "#MainService=" + mainService
        + "; cls=" + worker.getClass().getSimpleName()
        + "[" + type + "]";
    writeLog(newLogEntryFor(this.deviceAddress, content, LogLevel.Warning_Message, null, true));

    worker.attach(this.context, workerHandler, this);
    worker.connect(this, gattService, retryCount);
  }

  public void closeGatt(ManagerEvent status) {
    // The close runs on every Close request, but the release below runs only while no disconnect
    // is pending.
    if (ManagerEvent.Close == status) {
      BluetoothConnectManager.getInstance().closeGatt(this.deviceAddress, this.gatt, false);
    }

    if (disconnectPending) {
      return;
    }

    writeLog(newDebugEntry("cancel gatt connection with status =" + status, 3));

    this.disconnectPending = true;
    BluetoothConnectManager.getInstance()
        .releaseGatt(gatt, this.deviceAddress, false);
  }

  public void scheduleReconnect(ConnectionOptions listener) {
    this.listener = listener;
    this.workerStatus = ManagerEvent.Unknown;

    // A zero count marks a first attempt and is queued at once with the connection manager; later
    // attempts wait the configured reconnect time, 5000 ms by default.
    if (this.retryCount == 0) {
      BluetoothConnectManager.getInstance()
          .addConnectRequest(this.deviceAddress, BleDevice.this);
    } else {
      long reconnectTime = this.clientConfig.getReconnectTime();
      // Removing first keeps at most one pending reconnect task on the handler.
      this.workerHandler.removeCallbacks(reconnectTask);
      this.workerHandler.postDelayed(reconnectTask, reconnectTime);
    }
  }

  public void setRefreshing(boolean refreshing) {
    this.refreshing = refreshing;
  }

  public void clearWorker () {
    final String cls = BleDevice.class.getSimpleName();
    try {
      if (this.workerHandler != null) {
        // Pending reconnect and timeout tasks are dropped before the looper stops.
        this.workerHandler.removeCallbacks(reconnectTask);
        this.workerHandler.removeCallbacks(timeoutTask);
      }

      if (workerThread != null) {
        LogEntry logEntry = newLogEntry(this.deviceAddress,
            "clear worker:" + cls + "[" + this.deviceAddress + "]",
            LogLevel.Warning_Message, null, true);
        writeLog(logEntry);

        // quitSafely still delivers messages that are already due but discards delayed ones.
        workerThread.quitSafely();
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogEntry logEntry = newLogEntry(deviceAddress,
          "failed to clear handler,has exception:" + cls,
          LogLevel.Warning_Message, null, true);
      writeLog(logEntry);
    }
  }

}
