/*
 * Ends an attempt that has run too long. It cancels the current worker if there is one, logs the
 * count and mode, then always reports the device finished to its listener without checking whether
 * a retry is allowed.
 */
package app.ble.util;

import app.ble.log.LogLevel;

/** Timeout runnable task. */
class TimeoutTask implements Runnable {

  final BleDevice connection;

  TimeoutTask(BleDevice mConnection) {
    this.connection = mConnection;
  }

  @Override
  public void run() {
    String name = "NULL";
    if (this.connection.worker != null) {
      name = this.connection.worker.getClass().getSimpleName();
      this.connection.worker.cancel(1);
    }

    String message = "task timeout=[" + this.connection.deviceAddress + "],"
        + " count=" + this.connection.retryCount + ", connectMode="
        + this.connection.connectMode + ", cls=" + name;
    this.connection.writeLog(this.connection.newLogEntry(this.connection.deviceAddress, message,
        LogLevel.Operating_Msg, null, true));

    this.connection.notifyListener();
  }
}
