/*
 * Runs on the main thread after a remote-monitor save fails: hides loading, shows the error
 * message as a toast, and inverts the switch, reversing the user's change if nothing has altered
 * it since.
 */
package app.equipment;

import android.widget.CompoundButton;

import app.error.NetworkError;

class MonitorEnableFailTask implements Runnable {
  final RemoteMonitorCallback callback;
  final NetworkError error;

  MonitorEnableFailTask(RemoteMonitorCallback callback, NetworkError error) {
    this.callback = callback;
    this.error = error;
  }

  @Override
  public void run() {
    callback.fragment.dismissLoading();
    callback.fragment.showToast(error.getMessage());
    CompoundButton remoteMonitor = (CompoundButton) callback.fragment.getRemoteMonitorView();
    remoteMonitor.setChecked(!remoteMonitor.isChecked());
  }
}
