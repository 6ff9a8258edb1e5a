/*
 * Runs on the BleDevice's own worker thread and passes each message to the device's current
 * worker, dropping messages while no worker is set.
 */
package app.ble.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Manager async handler task. */
class WorkerHandler extends Handler {

  final BleDevice connection;

  public WorkerHandler(BleDevice connection, Looper looper) {
    super(looper);
    this.connection = connection;
  }

  @Override
  public void handleMessage(Message message) {
    if (this.connection.worker != null) {
      this.connection.worker.onMessage(message);
    }
  }
}
