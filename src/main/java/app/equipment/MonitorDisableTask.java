/*
 * Runs on the main thread after a remote-monitor save succeeds: hides loading, starts or stops
 * temperature sync to match the requested state, then records that state as 1 or 0 in the profile
 * and persists it.
 */
package app.equipment;

import app.ble2.TemperatureSyncManager;
import app.session.ProfileManager;

class MonitorDisableTask implements Runnable {
  final RemoteMonitorCallback callback;

  MonitorDisableTask(RemoteMonitorCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.fragment.dismissLoading();
    boolean monitor = callback.monitorEnable;
    TemperatureSyncManager manager = TemperatureSyncManager.getInstance(callback.fragment.getContext());
    if (monitor) {
      manager.start();
    } else {
      manager.stop();
    }
    callback.profile.setIsMonitorEnabled(callback.monitorEnable ? 1 : 0);
    ProfileManager.getInstance(callback.fragment.getContext()).updateProfile(callback.profile);
  }
}
