/*
 * Runs on a BleDevice's worker handler once the reconnect delay has passed. It either queues a
 * fresh connect request with the connection manager or, when shouldRetry refuses, cancels the
 * worker and reports the device finished.
 */
package app.ble.util;

import app.ble.log.LogLevel;

/** Retry connection runnable task. */
class ReconnectTask implements Runnable {

  final BleDevice connection;

  ReconnectTask(BleDevice connection) {
    this.connection = connection;
  }

  @Override
  public void run() {
    String workerName = "NULL";
    if (this.connection.worker != null) {
      workerName = this.connection.worker.getClass().getSimpleName();
    }

    // The count is not changed here; callers increment it before they schedule this task.
    boolean canRetry = this.connection.shouldRetry(this.connection.retryCount, "taskRunnable");
    if (!canRetry) {
      if (this.connection.worker != null) {
        this.connection.worker.cancel(1);
      }

      this.connection.notifyListener();
      return;
    }

    String message = "reconnect device=[" + this.connection.deviceAddress + "]"
      + ", count=" + this.connection.retryCount + ", cls=" + workerName;
    this.connection.writeLog(this.connection.newLogEntry(this.connection.deviceAddress, message, LogLevel.Operating_Msg, null, true));
    BluetoothConnectManager.getInstance().addConnectRequest(this.connection.deviceAddress, connection);
  }
}
